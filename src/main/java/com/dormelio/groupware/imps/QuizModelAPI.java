/*
 * Reads an array of Quiz objects from a quiz library, given either a local File or a URL.
 */
package com.dormelio.groupware.imps;

import com.dormelio.groupware.imps.quiz.Quiz;
import com.dormelio.imps.ImpsAPI;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public interface QuizModelAPI extends ImpsAPI
{
	public Quiz[] readQuizLibrary(File file) throws IOException;

	public Quiz[] readQuizLibrary(URL url) throws IOException;
}
