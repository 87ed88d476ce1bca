package obp2.runtime.core.defaults;

import obp2.runtime.core.ILanguageModule;

/**
 * A service of a language module that knows its module.
 */
public class DefaultLanguageService<C, A, P> {
	ILanguageModule<C, A, P> module;

	public void setModule(ILanguageModule<C, A, P> module) {
		this.module = module;
	}

	public ILanguageModule<C, A, P> getModule() {
		return module;
	}
}
