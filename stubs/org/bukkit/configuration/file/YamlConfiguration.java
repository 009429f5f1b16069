// Stand-in for the Bukkit API's YamlConfiguration: reads and writes YAML through snakeyaml.
package org.bukkit.configuration.file;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    YamlConfiguration(Map<String, Object> map) {
        super(map == null ? new LinkedHashMap<>() : map);
    }

    /** A missing or empty file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) {
            return new YamlConfiguration(null);
        }
        try (Reader reader = new FileReader(file, UTF_8)) {
            return new YamlConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            // Bukkit logs a failed read and returns an empty configuration; here it throws.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit creates missing parent folders first; this stub does not.
        try (FileWriter writer = new FileWriter(file, UTF_8)) {
            new Yaml(options).dump(map, writer);
        }
    }
}
