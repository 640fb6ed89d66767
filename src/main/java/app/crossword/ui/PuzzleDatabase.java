/*
 * Stores and reloads each puzzle's grid state in a SQLite table through SQLiteOpenHelper.
 * savePuzzle writes one puzzle, saveAnswers writes a batch in one transaction, query reads a set
 * back and clearPuzzles wipes a set. The UNIQUE (puzzleId, setId) constraint, together with
 * CONFLICT_REPLACE, keeps at most one row per puzzle in each set.
 */
package app.crossword.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvidex.crossword.big.core.CrosswordPuzzle;

import java.util.ArrayList;

import app.quest.PuzzleContract;

/**
 * Saved grid state of each puzzle, one row per puzzle id and set. Columns in order: _id, answer
 * (the grid state), puzzleId, setId.
 */
public class PuzzleDatabase extends SQLiteOpenHelper {
  public static final String tableName = "puzzle";
  private static final String databaseName = "puzzles.db";
  /**
   * Raising this runs onUpgrade, which throws away every saved grid.
   */
  private static final int databaseVersion = 1;

  public PuzzleDatabase(Context context) {
    super(context, databaseName, null, databaseVersion);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The UNIQUE pair is what turns CONFLICT_REPLACE into an overwrite of the earlier save, not a
    // duplicate row.
    db.execSQL("CREATE TABLE " + tableName + " (" + PuzzleContract._ID + " INTEGER PRIMARY KEY, "
            + "answer TEXT, puzzleId INTEGER, setId INTEGER, UNIQUE (puzzleId, setId))");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Upgrading keeps no data: the table is dropped and rebuilt empty.
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
    onCreate(db);
  }

  /**
   * The rows of set setId; selectionArgs are any further values, setId is bound last.
   */
  public Cursor query(String table, String[] columns, String[] selectionArgs, String orderBy, int setId) {
    // selectionArgs must not be null. For example, an empty array with setId 2 gives args {"2"}.
    String[] args = new String[selectionArgs.length + 1];
    System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
    args[selectionArgs.length] = setId + "";
    return getReadableDatabase().query(table, columns, "setId = ?", args, null, null, orderBy);
  }

  /**
   * Each entry holds puzzleId and answer; a puzzle already stored for the set is replaced.
   */
  public void saveAnswers(Context context, ArrayList<ContentValues> inserts, int setId) {
    SQLiteDatabase db = getWritableDatabase();
    // One transaction makes the batch all-or-nothing and commits it once instead of once per row.
    db.beginTransaction();
    try {
      for (ContentValues values : inserts) {
        // Writes setId into the caller's ContentValues objects themselves.
        values.put("setId", setId);
        // SQLite's REPLACE deletes the conflicting row and inserts a new one, so the row gets a
        // new _id.
        db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
      }
      db.setTransactionSuccessful();
    } finally {
      // If an exception skips setTransactionSuccessful, endTransaction rolls back every row of the
      // batch.
      db.endTransaction();
    }
  }

  /**
   * Stores the puzzle's grid state under its id (puzzleId) and set (setId).
   */
  public void savePuzzle(Context context, CrosswordPuzzle puzzle) {
    ContentValues values = new ContentValues();
    values.put("puzzleId", puzzle.puzzleId);
    values.put("answer", puzzle.getGridState());
    values.put("setId", puzzle.setId);
    getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Deletes the saved grids of set setId, so the next load starts from the bundled puzzles.
   */
  public void clearPuzzles(int setId) {
    // The set id is bound as a string argument, matching how query binds it.
    getWritableDatabase().delete(tableName, "setId = ?", new String[]{setId + ""});
  }
}
