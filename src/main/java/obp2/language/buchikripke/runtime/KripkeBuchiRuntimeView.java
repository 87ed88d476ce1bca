/*
 * Renders product configurations and fireables as trees for display. A configuration becomes a
 * root with a "büchi" node around the Büchi view of its automaton state, followed by the Kripke
 * view's tree or "<not present>" before the first step. A fireable gets a fixed label for the
 * stuttering and initial cases, otherwise its Kripke and Büchi descriptions are joined. The
 * component views are looked up lazily and cached.
 */
package obp2.language.buchikripke.runtime;

import java.util.ArrayList;
import java.util.List;

import obp2.core.IConfiguration;
import obp2.core.IFiredTransition;
import obp2.language.buchi.runtime.BuchiRuntimeView;
import obp2.runtime.core.ITreeProjector;
import obp2.runtime.core.TreeItem;
import obp2.runtime.core.defaults.DefaultTreeProjector;

import plug.utils.Pair;

import properties.BuchiAutomata.BuchiAutomataModel.GuardedTransition;

public class KripkeBuchiRuntimeView extends
		DefaultTreeProjector<KripkeBuchiConfiguration, Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition>, Void> {

	/**
	 * Transient, so these are not serialized; the lazy getters rebuild them when they are null.
	 */
	transient private ITreeProjector kripkeView;
	transient private ITreeProjector buchiView;

	public KripkeBuchiRuntimeView(KripkeBuchiLanguageModule languageModule) {
		setModule(languageModule);
	}

	public ITreeProjector getKripkeView() {
		if (kripkeView != null)
			return kripkeView;
		return kripkeView = ((KripkeBuchiLanguageModule) getModule()).kripke
				.getTreeProjector();
	}

	public ITreeProjector getBuchiView() {
		if (buchiView != null)
			return buchiView;
		return buchiView = new BuchiRuntimeView();
	}

	@Override
	public TreeItem projectConfiguration(KripkeBuchiConfiguration value) {
		List<TreeItem> tc = new ArrayList<TreeItem>();
		TreeItem buchiProcess = new TreeItem("b\u00fcchi",
				new TreeItem[] { getBuchiView().projectConfiguration(
						value.buchiState) });
		buchiProcess.setExpanded(true);
		tc.add(buchiProcess);
		// A null Kripke part marks an initial product state that has not taken its first step.
		if (value.kripke != null) {
			TreeItem kripkeTree = getKripkeView().projectConfiguration(
					value.kripke);
			kripkeTree.setExpanded(true);
			tc.add(kripkeTree);

		} else {
			tc.add(new TreeItem("<not present>"));
		}
		return new TreeItem("", tc);
	}

	@SuppressWarnings("unchecked")
	@Override
	public TreeItem projectFireable(
			Pair<IFiredTransition<IConfiguration, Object, Object>, GuardedTransition> transition) {
		Object action = transition.a.getAction();
		// The stuttering marker is checked first; a null action comes from pairs built from the
		// Kripke initial configurations.
		if (action instanceof KRIPKE2TBA_TBA_ProductSemantics.StutteringTransition) {
			return new TreeItem("Buchi stuttering");
		} else if(action == null){
			return new TreeItem("Buchi initial transition");
		} else {
			TreeItem kripkeTransitionDescription = getKripkeView()
					.projectFireable(action);
			TreeItem buchiTransitionDescription = getBuchiView()
					.projectFireable(transition.b);
			// The combined name puts the Kripke and Büchi names on separate lines with a "/\" line
			// between them.
			return new TreeItem(kripkeTransitionDescription.name + "\n" + "/\\"
					+ "\n" + buchiTransitionDescription.name,
					new TreeItem[] { kripkeTransitionDescription,
							buchiTransitionDescription });

		}
	}
}
