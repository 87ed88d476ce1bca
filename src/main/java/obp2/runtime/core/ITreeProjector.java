package obp2.runtime.core;

/**
 * Shows configurations and fireables as trees.
 */
public interface ITreeProjector<C, A, P> {
	TreeItem projectConfiguration(C configuration);

	TreeItem projectFireable(A fireable);
}
