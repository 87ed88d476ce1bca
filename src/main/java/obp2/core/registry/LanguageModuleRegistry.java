package obp2.core.registry;

import java.nio.file.Path;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ILanguagePlugin;

/**
 * Finds the language plug-in of a file by its extension, among the plug-ins registered with
 * java.util.ServiceLoader.
 */
public class LanguageModuleRegistry {

	public static ILanguagePlugin getLanguagePlugin(Path file) {
		for (ILanguagePlugin plugin : ServiceLoader.load(ILanguagePlugin.class))
			for (String extension : plugin.getExtensions())
				if (file.getFileName().toString().endsWith(extension))
					return plugin;
		throw new IllegalArgumentException("no language plug-in reads " + file);
	}

	/**
	 * Each get() builds a new module from the file.
	 */
	public static Supplier<ILanguageModule> getLanguageModuleSupplier(Path file) {
		ILanguagePlugin plugin = getLanguagePlugin(file);
		return () -> (ILanguageModule) plugin.languageModuleFunction().apply(file.toAbsolutePath().toUri());
	}

	public static ILanguageModule getLanguageModule(Path file) {
		return getLanguageModuleSupplier(file).get();
	}
}
