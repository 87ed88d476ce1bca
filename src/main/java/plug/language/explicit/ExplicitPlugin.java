package plug.language.explicit;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.function.Function;

import obp2.runtime.core.ILanguageModule;
import obp2.runtime.core.ILanguagePlugin;
import obp2.runtime.core.LanguageModule;

import plug.language.explicit.diagnosis.ExplicitAtomicPropositionEvaluator;
import obp2.language.explicit.ExplicitRuntimeView;
import obp2.language.explicit.model.ExplicitProgram;
import obp2.language.explicit.runtime.ExplicitConfiguration;
import obp2.language.explicit.runtime.ExplicitTransitionRelation;

/**
 * Language plugin for explicit programs stored as ".json" files; the module built from one is
 * typed on ExplicitConfiguration, Integer and Void.
 */
public class ExplicitPlugin implements ILanguagePlugin<URI, ExplicitConfiguration, Integer, Void> {
    @Override
    public String[] getExtensions() {
        return new String[] {".json"};
    }

    @Override
    public Function<URI, ILanguageModule<ExplicitConfiguration, Integer, Void>> languageModuleFunction() {
        // The method reference picks the URI overload because the function takes a URI.
        return this::getRuntime;
    }

    public ILanguageModule<ExplicitConfiguration, Integer, Void> getRuntime(URI explicitProgramURI) {
        // new File(URI) accepts only an absolute, hierarchical "file:" URI and throws
        // IllegalArgumentException for any other.
        return getRuntime(new File(explicitProgramURI));
    }

    public ILanguageModule<ExplicitConfiguration, Integer, Void> getRuntime(String explicitProgramFileName) {
        return getRuntime(new File(explicitProgramFileName));
    }

    /**
     * Builds a new language module from the given program file.
     *
     * @param programFile the JSON file holding the explicit program
     * @return a newly created language module, or null if the file could not be read
     */
    public ILanguageModule<ExplicitConfiguration, Integer, Void> getRuntime(File programFile) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true); // allow comments in the parsed code

        try {
            // parse the file, if it does, build the runtime model with it
            ExplicitProgram program = mapper.readValue(programFile, ExplicitProgram.class);
            // Only the bare file name, without its directory, is passed to the relation.
            ExplicitTransitionRelation runtime = new ExplicitTransitionRelation(programFile.getName(), program);

            // assemble and return the newly built language module
            return new LanguageModule<>(runtime,
                    new ExplicitAtomicPropositionEvaluator(runtime),
                    new ExplicitRuntimeView(runtime));
        }
        catch (IOException e) {
            // Every read or parse failure ends up here and yields null, so callers must check the
            // returned module.
            System.err.println(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        return "Explicit";
    }
}
