/*
 * Converts between EffectFrequency and its stored JSON text with one shared Gson. Writing null
 * stores null, while reading never returns null.
 */
package app.recommend.dao;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.EffectFrequency;

/**
 * Stores a rule's effect frequency in its text column as JSON.
 */
public class EffectFrequencyConverter {
    private final Gson gson = new Gson();

    public String toDbValue(EffectFrequency frequency) {
        return frequency == null ? null : gson.toJson(frequency);
    }

    /**
     * A missing or unreadable value gives the default frequency.
     */
    public EffectFrequency fromDbValue(String value) {
        if (value == null) {
            return new EffectFrequency();
        }
        // Text that parses to null, such as the literal null, and malformed text both fall back to
        // a new default; other exceptions still propagate.
        try {
            EffectFrequency frequency = gson.fromJson(value, EffectFrequency.class);
            return frequency == null ? new EffectFrequency() : frequency;
        } catch (JsonSyntaxException e) {
            return new EffectFrequency();
        }
    }
}
