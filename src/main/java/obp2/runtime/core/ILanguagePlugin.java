package obp2.runtime.core;

import java.util.function.Function;

/**
 * A language: the file extensions it reads and how it builds a language module from one file.
 */
public interface ILanguagePlugin<U, C, A, P> {
	String[] getExtensions();

	String getName();

	Function<U, ILanguageModule<C, A, P>> languageModuleFunction();

	/**
	 * True when the modules of this language are Büchi products, whose accepting cycles matter.
	 */
	default boolean isOmegaRegular() {
		return false;
	}
}
