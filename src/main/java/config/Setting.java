package config;

/**
 * A setting that a ConfiguredComponent is built with; the factories only hand it on.
 */
public class Setting {
}
