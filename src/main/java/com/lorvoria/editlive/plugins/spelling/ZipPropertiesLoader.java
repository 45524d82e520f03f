/*
 * Produces the spelling Properties for one dictionary archive. It starts from the
 * Spelling.properties resource bundled next to this class and merges in a Spelling.properties
 * entry from the archive when one exists and can be read.
 */
package com.lorvoria.editlive.plugins.spelling;

import app.editor.Function;
import app.editor.Optional;

import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipPropertiesLoader {
    /**
     * Only the static loadProperties method is offered.
     */
    private ZipPropertiesLoader() {
        //No instances
    }

    public static Properties loadProperties(final ZipFile file) {
        Properties properties = PropertyFiles.loadResource(ZipPropertiesLoader.class, "Spelling.properties");

        // ZipFile.getEntry returns null when the entry is absent, and ofNullable turns that into
        // an empty Optional.
        Optional<Properties> fileProperties = Optional.ofNullable(file.getEntry("Spelling.properties"))
                .flatMap(new Function<ZipEntry, Optional<Properties>>() {
                    @Override
                    public Optional<Properties> apply(ZipEntry zipEntry) {
                        try {
                            return Optional.of(PropertyFiles.read(file.getInputStream(zipEntry)));
                        } catch (Exception e) {
                            // Any failure while reading the entry is treated the same as a missing
                            // entry, so only the bundled defaults are used.
                            return Optional.empty();
                        }
                    }
                });

        // When the archive has no usable entry, an empty Properties is merged in.
        return PropertyFiles.merge(properties, fileProperties.orElse(new Properties()));
    }
}
