package kd.bos.flydb.common.config;

/**
 * Layers configurations: each option is answered by the first layer holding a value for it, so
 * earlier layers override later ones.
 */
public class ABCConfiguration implements Configuration {

    private final Configuration[] layers;

    public ABCConfiguration(Configuration... layers) {
        this.layers = layers;
    }

    @Override
    public String get(Option option) {
        for (Configuration layer : layers) {
            String value = layer.get(option);
            // Only null falls through to the next layer; any other value an earlier layer holds,
            // even an empty one, wins.
            if (value != null) {
                return value;
            }
        }
        // Null when no layer holds a value, so getString then returns the option's default.
        return null;
    }
}
