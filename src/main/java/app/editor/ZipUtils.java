/*
 * Zip helpers that report failures as Parser results. They open an archive, find an entry by name,
 * open the entry's stream, and chain these steps to copy an entry into a temp file through
 * StreamUtils. withZipFile opens an archive, runs a function on it, and closes it afterwards, so
 * the function must be done with any entry streams before it returns.
 */
package app.editor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils
{

    /**
     * The failure message names the entry and puts the IOException's description on the next line.
     */
    public static Parser<InputStream> openEntry(ZipFile zipFile, ZipEntry zipEntry)
    {
        try {
            return Parser.of(zipFile.getInputStream(zipEntry));
        } catch (IOException e) {
            return Parser.fail((new StringBuilder()).append("Error extracting file from zip: ").append(zipEntry.getName()).append("\n").append(Throwables.describe(e)).toString());
        }
    }

    public static Parser<InputStream> openEntryByName(final ZipFile zipFile, String entryName)
    {
        return findEntry(zipFile, entryName).flatMapParser(new Function<ZipEntry, Parser<InputStream>>() {

            public final Parser<InputStream> apply(ZipEntry _arg)
            {
                ZipEntry zipEntry = (ZipEntry)_arg;
                return ZipUtils.openEntry(zipFile, zipEntry);
            }

        });
    }

    /**
     * The ZipFile stays open here and is owned by the caller. mapToMessage is given a function
     * that describes the extraction using the entry name and the temp file's absolute path.
     */
    public static Parser<File> extractEntry(ZipFile zip, final String name)
    {
        return openEntryByName(zip, name).flatMapParser(new Function<InputStream, Parser<File>>(){

            public final Parser<File> apply(InputStream obj)
            {
                return StreamUtils.spoolToTempFile((InputStream)obj).mapToMessage(new Function<File, String>(){

                    public final String apply(File _arg)
                    {
                        File spoolFile = (File)_arg;
                        return (new StringBuilder()).append("Extracted zip entry: ").append(name).append(" to temp file: ").append(spoolFile.getAbsolutePath()).toString();
                    }
                });
            }

        });
    }

    public static Parser<ZipFile> openZip(File file)
    {
        try {
            return Parser.of(new ZipFile(file));
        } catch (IOException e) {
            return Parser.error(e);
        }
    }

    public final static Function<File, Parser<ZipFile>> openZipFunction = new Function<File, Parser<ZipFile>>() {

        public final Parser<ZipFile> apply(File _arg)
        {
            return openZip((File)_arg);
        }

    }
;

    /**
     * getEntry returns null for an unknown name, and Parser.ofNullable turns that into the result.
     * getEntry throws IllegalStateException on a closed archive, and that exception is returned as
     * an error.
     */
    private static Parser<ZipEntry> findEntry(ZipFile file, String entryName)
    {
        try {
            return Parser.ofNullable(file.getEntry(entryName));
        } catch (Exception e) {
            return Parser.error(e);
        }
    }

    /**
     * The function's result is returned only after the archive is closed. Any exception, including
     * one thrown by the function or by close, becomes Parser.error.
     */
    public static<T> Parser<T> withZipFile(File file, Function<ZipFile, Parser<T>> zipFileFunc)
    {
        try {
            ZipFile zipFile = new ZipFile(file);
            try {
                return (Parser<T>)zipFileFunc.apply(zipFile);
            } finally {
                zipFile.close();
            }
        } catch (Exception e) {
            return Parser.error(e);
        }
    }

}
