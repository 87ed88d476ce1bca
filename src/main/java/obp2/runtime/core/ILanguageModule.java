package obp2.runtime.core;

/**
 * The services that a language offers on one model.
 */
public interface ILanguageModule<C, A, P> extends AutoCloseable {
	ITransitionRelation<C, A, P> getTransitionRelation();

	IAtomicPropositionsEvaluator<C, A, P> getAtomicPropositionEvaluator();

	IAtomicPropositionsProvider getAtomicPropositionsProvider();

	ITreeProjector<C, A, P> getTreeProjector();
}
