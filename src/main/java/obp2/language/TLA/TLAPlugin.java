/*
 * Registers TLA+ with the runtime by claiming ".tla" files and turning a spec path into a language
 * module. The URI and single-string overloads all end in the two-string getRuntime. That method
 * resets TLC's global state, splits the path into a directory and a module name, and initialises a
 * TLC Tool. It then wraps the Tool in a TLATransitionRelation, together with an atomic-proposition
 * evaluator and a TLARuntimeView. Because TLC keeps its settings in static fields, building a new
 * module overwrites those set up for an earlier one.
 */
package obp2.language.TLA;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.function.Function;

import obp2.language.TLA.runtime.TLAConfiguration;
import obp2.language.TLA.runtime.TLATransitionRelation;
import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ILanguagePlugin;
import obp2.runtime.core.LanguageModule;

import plug.utils.Pair;

import tlc2.TLCGlobals;
import tlc2.tool.Action;
import tlc2.tool.StateVec;
import tlc2.tool.TLAAtomicPropositionsEvaluator;
import tlc2.tool.Tool;
import tlc2.util.FP64;

import util.FileUtil;
import util.SimpleFilenameToStream;
import util.ToolIO;

public class TLAPlugin implements
		ILanguagePlugin<URI, TLAConfiguration, Pair<Action, StateVec>, Void> {

	@Override
	public String[] getExtensions() {
		return new String[] { ".tla" };
	}

	@Override
	public String getName() {
		return "TLA+";
	}

	@Override
	public Function<URI, ILanguageModule<TLAConfiguration, Pair<Action, StateVec>, Void>> languageModuleFunction() {
		// This resolves to the one-argument getRuntime(URI) overload, so modules built through
		// this function never see a metaDir option.
		return this::getRuntime;
	}

	public ILanguageModule<TLAConfiguration, Pair<Action, StateVec>, Void> getRuntime(
			URI tlaProgram, Map<String, Object> options) {
		Object metaDir = null;
		if (options != null)
			metaDir = options.get("metaDir");
		// The option must be a String or the cast throws. When options is null or has no metaDir,
		// a fresh directory named "tmp/model<current millis>/" is used instead.
		if (metaDir != null)
			return getRuntime(new File(tlaProgram).getAbsolutePath(),
					(String) metaDir);
		return getRuntime(new File(tlaProgram).getAbsolutePath(),
				"tmp/model" + System.currentTimeMillis() + "/");
	}
	
	public ILanguageModule<TLAConfiguration, Pair<Action, StateVec>, Void> getRuntime(
			URI tlaProgram) {
		return getRuntime(new File(tlaProgram).getAbsolutePath());
	}

	public ILanguageModule<TLAConfiguration, Pair<Action, StateVec>, Void> getRuntime(
			String tlaProgramFile) {
		return getRuntime(tlaProgramFile, "tmp/model" + System.currentTimeMillis() + "/");
	}
	
	public ILanguageModule<TLAConfiguration, Pair<Action, StateVec>, Void> getRuntime(
			String tlaProgramFile, String metaDir) {
		// Clears TLC's process-wide state before parsing: fingerprinting is reinitialised,
		// chkptDuration is set to 0, metaDir is set, and tool objects and semantic nodes left from
		// a previous run are dropped.
		FP64.Init(0);
		TLCGlobals.chkptDuration = 0;
		TLCGlobals.metaDir = metaDir;
		ToolIO.cleanToolObjects(TLCGlobals.ToolId);
		ToolIO.reset();
		ToolIO.unregisterSemanticNodes();
		ToolIO.setUserDir(".");
		// For "/specs/Foo.tla" this gives specDir "/specs/" and module "Foo". For "Foo.tla" with
		// no separator, specDir is "" and the module is still "Foo". The cut happens at the first
		// ".tla", so "a.tla.bak" yields "a".
		int lastSep = tlaProgramFile.lastIndexOf(FileUtil.separatorChar);
		String specDir = lastSep == -1 ? "" : tlaProgramFile.substring(0,
				lastSep + 1);
		tlaProgramFile = tlaProgramFile.substring(lastSep + 1);
		tlaProgramFile = tlaProgramFile.indexOf(".tla") == -1 ? tlaProgramFile
				: tlaProgramFile.substring(0, tlaProgramFile.indexOf(".tla"));

		SimpleFilenameToStream resolver = new SimpleFilenameToStream(
				new String[] { new File(specDir).getAbsolutePath() });
		// tlaProgramFile no longer contains ".tla" at this point, so configFile is always the same
		// name as the module.
		String configFile = tlaProgramFile.indexOf(".tla") == -1 ? tlaProgramFile
				: tlaProgramFile.substring(0, tlaProgramFile.indexOf(".tla"));

		Tool tool = new Tool(new File(specDir).getAbsolutePath(),
				tlaProgramFile, configFile, resolver);
		tool.init(true, null);
		FileUtil.makeMetaDir(specDir, null);

		// The fields are assigned directly. Both tool and actions must be set before the relation
		// computes transitions.
		TLATransitionRelation runtime = new TLATransitionRelation();
		runtime.tool = tool;
		runtime.actions = tool.getActions();

		return new LanguageModule<>(runtime,
				new TLAAtomicPropositionsEvaluator(runtime),
				new TLARuntimeView());
	}

}
