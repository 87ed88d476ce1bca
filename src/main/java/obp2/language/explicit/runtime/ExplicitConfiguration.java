/*
 * Holds one program state as an int array, with equality, hashing and text all taken from the
 * array's contents, so equal value vectors are one configuration.
 */
package obp2.language.explicit.runtime;

import java.util.Arrays;

import obp2.core.defaults.DefaultConfiguration;

/**
 * The values of the program's variables, at the positions that program.variables gives.
 */
public class ExplicitConfiguration extends DefaultConfiguration<ExplicitConfiguration> {
    public int[] values;

    public ExplicitConfiguration(int[] values) {
        // The array is kept, not copied; changing it afterwards changes this configuration's hash.
        this.values = values;
    }

    @Override
    public ExplicitConfiguration createCopy() {
        return new ExplicitConfiguration(values.clone());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ExplicitConfiguration && Arrays.equals(values, ((ExplicitConfiguration) obj).values);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
