package app.crossword.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fenvidex.crossword.big.core.CrosswordPuzzle;

/**
 * <code>PuzzleCache</code> class acts as a store and caching for puzzle data.
 
 */

public class PuzzleCache {
  /**
   * Keyed by setId as a decimal string; a present key with a null value means the set must be
   * loaded again.
   */
  static final LinkedHashMap<String, ArrayList<CrosswordPuzzle>> puzzleCache =
          new LinkedHashMap<>();
  private static final Map<String, ArrayList<String>> puzzleNames
          = new HashMap<>();
  private static PuzzleDatabase database = null;

  /**
   * Clears and reloads every cached puzzle set.
   *
   * @param context Context of the calling activity
   */
  public static void reloadAll(Context context) {
    for (String setKey : puzzleCache.keySet()) {
      // Replacing the value of an existing key is not a structural change to this
      // insertion-ordered map, so doing it while iterating keySet is allowed. Keys must parse as
      // ints.
      puzzleCache.put(setKey + "", null);
      loadPuzzles(context, Integer.parseInt(setKey));
    }
  }

  private static void closeDatabase() {
    if (database != null) {
      database.close();
      database = null;
    }
  }

  /**
   * Returns an @list of all the puzzles found in the raw resources.
   *
   * @param context Context of the calling activity.
   * @return An @list of puzzles.
   */
  public static ArrayList<CrosswordPuzzle> getPuzzles(Context context, final int setId) {
    // Loads only while nothing at all is cached; once any set is cached, a setId that was never
    // loaded returns null.
    if (puzzleCache.isEmpty()) {
      loadPuzzles(context, setId);
    }
    return puzzleCache.get(setId + "");
  }

  /**
   * Returns a list of names for each of the puzzles.
   *
   * @param context Context of the calling activity.
   * @return An @list of puzzle names.
   */
  public static ArrayList<String> getPuzzleNames(Context context, final int setId) {
    if (puzzleNames.get(setId + "") == null) {
      loadPuzzles(context, setId);
    }
    return puzzleNames.get(setId + "");
  }

  /**
   * Returns a list of _default_ names for each of the puzzles.
   *
   * @param context Context of the calling activity
   * @return An @list of puzzle names.
   */
  public static ArrayList<String> defaultPuzzleNames(Context context, final int setId) {
    ArrayList<String> puzzleNames = new ArrayList<>();

    puzzleNames.add("Puzzle 1" +
        "\n\nThe original BIG crossword");
    puzzleNames.add("Puzzle 2" +
        "\n\n*NEW* Even BIGGER crossword!");
    puzzleNames.add("Puzzle 3" +
        "\n\n*NEW* Another BIGGER crossword");

    return puzzleNames;
  }

  /**
   * Loads the puzzles from a pack of puzzles if they haven't already been
   * loaded.
   *
   * @param context Context of the calling activity.
   */
  public static void loadPuzzles(Context context, final int setId) {
    long before = System.currentTimeMillis();
    // A set is loaded once; later calls return early, including after a failed load.
    if (puzzleCache.get(setId + "") != null) {
      return;
    }

    if (database == null) {
      database = new PuzzleDatabase(context);
    }

    long afterDBOpen = System.currentTimeMillis();

    ArrayList<CrosswordPuzzle> puzzles = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    DataInputStream dis = null;
    HashMap<Integer, CrosswordPuzzle> puzzleMap = new HashMap<>();

    try {
      // Only set 0 opens a stream; for other ids dis stays null, the first read throws, and the
      // set is cached empty.
      if (setId == 0) {
        dis = new DataInputStream(context.getResources().openRawResource(
                RawIds.puzzleFile));
      }
      // skip the header string
      String author = dis.readUTF();
      // Stream layout: a UTF header, a puzzle count, then for each puzzle a size int, an id int
      // and the puzzle body.
      int numPuzzles = dis.readInt();
      ArrayList<CrosswordPuzzle> needsSave = new ArrayList<>();
      for (int index = 0; index < numPuzzles; index++) {
        // construct the puzzle
        CrosswordPuzzle puzzle = new CrosswordPuzzle(context, index);
        puzzle.setId = setId;
        int size = dis.readInt();
        int uid = dis.readInt();
        puzzle.readPuzzle(dis, false);
        puzzles.add(puzzle);
        // default name is puzzle + index
        // ints are indexed from 0 and users want name 1..end
        names.add("Puzzle " + (index + 1));

        // puzzleId holds this puzzle's id, used to match saved answers
        puzzle.puzzleId = uid;
        // With duplicate ids the later puzzle replaces the earlier one here, so only it receives
        // the saved answer.
        puzzleMap.put(puzzle.puzzleId, puzzle);

        needsSave.add(puzzle);
      }

      // we've read the puzzles now read from the DB the ones we've saved
      // answers to
      long beforeSavedQuery = System.currentTimeMillis();

      Cursor savedAnswers = database.query(
          PuzzleDatabase.tableName, null, new String[]{},
          null, setId);

      // column 1 holds the answer, column 2 the puzzleId

      while (savedAnswers.moveToNext()) {
        // get the int puzzleId and look up puzzleMap to get the correct puzzle
        // set the answer state
        int puzzleId = savedAnswers.getInt(2);
        String answerRestore = savedAnswers.getString(1);

        CrosswordPuzzle p = puzzleMap.get(new Integer(puzzleId));
        if (p != null) {
          p.restoreGrid(answerRestore);
          // we don't need to save this one (it's already saved)
          needsSave.remove(p);
        }
      }

      savedAnswers.close();

      long beforeSavingMerge = System.currentTimeMillis();

      // save the puzzles that have no stored answers yet
      ArrayList<ContentValues> inserts = new ArrayList<>();

      for (int outstandingSaveIndex = 0; outstandingSaveIndex < needsSave
              .size(); outstandingSaveIndex++) {
        ContentValues values = new ContentValues();
        CrosswordPuzzle unsavedPuzzle = needsSave.get(outstandingSaveIndex);

        String jsonAnswer = unsavedPuzzle.getGridState();

        // The id is stored as a decimal string; the load query reads it back as an int from column
        // 2.
        values.put("puzzleId", unsavedPuzzle.puzzleId + "");
        values.put("answer", jsonAnswer);
        inserts.add(values);
      }

      database.saveAnswers(context.getApplicationContext(),
              inserts, setId);

      long afterSavingMerge = System.currentTimeMillis();

    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Stored in finally, so a failed read still caches the puzzles parsed before the failure.
      puzzleCache.put(setId + "", puzzles);
      puzzleNames.put(setId + "", names);
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException e) {
          // ignore
        }
      }
      // The database is closed after every load and reopened by the next one.
      closeDatabase();
    }
  }
}
