/*
 * An ImpsAPI service for adding a note and listing note strings within a start and end time.
 */
package com.dormelio.groupware.imps.notes;

import com.dormelio.imps.ImpsAPI;

import java.util.List;

public interface NotesAPI extends ImpsAPI
{
  public boolean addNote(String cguid, String nguid, String timeKey, long blogTime, boolean alert);

  public List<String> getNotes(long startTime, long endTime);
}
