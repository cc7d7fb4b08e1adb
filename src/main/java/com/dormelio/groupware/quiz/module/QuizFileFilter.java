package com.dormelio.groupware.quiz.module;

import com.dormelio.util.I18n;
import com.dormelio.util.io.FileSysUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for quiz library files (.vcq); folders are shown too.
 */
public class QuizFileFilter extends FileFilter
{
    private static I18n i18n = I18n.create(QuizFileFilter.class);

    private static final String SUFFIX = "vcq";

    /**
     * Returns the file name extension of quiz library files, without the dot.
     *
     * @return "vcq"
     */
    public String getSuffix()
    {
        return SUFFIX;
    }

    @Override
    public boolean accept(File f)
    {
        return f.isDirectory() || SUFFIX.equalsIgnoreCase(FileSysUtils.getExtension(f));
    }

    @Override
    public String getDescription()
    {
        return i18n.getString(StringsProperties.QUIZFILEFILTER_DESCRIPTION);
    }
}
