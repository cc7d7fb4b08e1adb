/*
 * Declares what a document loader offers: take host, port, program path and localized strings,
 * connect to an office program, convert a source file using a temporary folder, and stop the
 * program.
 */
package com.dormelio.converters;

import com.dormelio.utility.I18n;

import java.io.File;

public interface StarOfficeLoaderInterface
{
    void initialize(
        String host,
        String port,
        String starOfficeProgramPath,
        I18n i18n);

    void stopStarOffice();

    boolean connect(String starOfficeExecutable, ConversionEngine engineData, boolean x11);

    boolean convertFile(File source, File tmpDir, ConversionEngine engineData, int numPages)
        throws Exception;


}
