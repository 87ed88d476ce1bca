/*
 * Holds the JSON description read by KripkeBuchiPlugin: the model path, named LTL property
 * expressions and the product semantics to build. Jackson fills it through the annotated
 * constructor.
 */
package obp2.language.buchikripke.runtime;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class KripkeBuchiDescription {
    private final String modelPath;
    private final Map<String, String> properties;
    /**
     * The state-event default stays when the JSON omits semantics or gives null, because the
     * constructor only overwrites it with a non-null value.
     */
    KripkeBuchiLanguageModule.Semantics semantics = KripkeBuchiLanguageModule.Semantics.SE_KRIPKE_TBA;

    public KripkeBuchiDescription(@JsonProperty("model") String modelPath, @JsonProperty("properties") Map<String, String> properties, @JsonProperty(value = "semantics", defaultValue = "state-event") KripkeBuchiLanguageModule.Semantics semantics) {
        this.modelPath = modelPath;
        this.properties = properties;
        if (semantics != null)
            this.semantics = semantics;
    }

    public String getModelPath() {
        return modelPath;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public KripkeBuchiLanguageModule.Semantics getSemantics() {
        return semantics;
    }
}
