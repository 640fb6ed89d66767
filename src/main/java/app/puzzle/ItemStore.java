/*
 * Keeps per-clue marks for three puzzle ids in memory and persists them to SharedPreferences. Each
 * mark is a START_END or REMOVE_UNUSED kind. The constructor loads every level from two string
 * sets per level, and addEntry, removeEntry and clearLevel change only the maps. saveLevel writes
 * one level back as two sets of clue keys. The puzzle id picks the map, and ids outside 0 to 2 are
 * ignored.
 */
package app.puzzle;

import android.content.SharedPreferences;

import com.fenvidex.crossword.big.core.CrosswordClue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemStore {
    /**
     * Each key comes from keyOf, and its list holds the kinds marked on that clue.
     */
    private final Map<String, List<ListKind>> firstLevel;
    private final Map<String, List<ListKind>> secondLevel;
    private final Map<String, List<ListKind>> thirdLevel;


    public ItemStore(SharedPreferences prefs) {
        firstLevel = new HashMap<String, List<ListKind>>();
        secondLevel = new HashMap<String, List<ListKind>>();
        thirdLevel = new HashMap<String, List<ListKind>>();
        // Loading happens only here. Later edits stay in memory until saveLevel is called for that
        // level.
        loadLevel(prefs, 0);
        loadLevel(prefs, 1);
        loadLevel(prefs, 2);
    }

    /**
     * The key is built from the clue's number and direction. It must match the strings stored in
     * the preference sets, or saved marks will not reload onto the same clue.
     */
    private String keyOf(CrosswordClue clue) {
        return clue.number+clue.direction;
    }

    private Set<String> extractSet(SharedPreferences prefs, String key) {
        // Returns the default empty set when the key is missing, so a fresh install loads empty
        // maps.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    private Map<String, List<ListKind>> loadLevelMap(SharedPreferences prefs, String startEndKey, String removeUnusedKey) {
        Map<String, List<ListKind>> map = new HashMap<String, List<ListKind>>();
        Set<String> startEnd = extractSet(prefs, startEndKey);
        Set<String> removeUnused = extractSet(prefs, removeUnusedKey);

        if(startEnd!=null) {
            for (String k : startEnd) {
                List<ListKind> list = map.get(k);
                if (list == null) {
                    list = new ArrayList<ListKind>();
                    map.put(k, list);
                }
                // A key present in both sets ends up with both kinds in its list.
                list.add(ListKind.START_END);
            }
        }

        if(removeUnused!=null) {
            for (String k : removeUnused) {
                List<ListKind> list = map.get(k);
                if (list == null) {
                    list = new ArrayList<ListKind>();
                    map.put(k, list);
                }
                list.add(ListKind.REMOVE_UNUSED);
            }
        }

        return map;
    }

    private void loadLevel(SharedPreferences prefs,int level) {
        // Level 0 uses unsuffixed preference keys, while levels 1 and 2 add the suffixes 2 and 3.
        // Any other level loads nothing.
        if(level==0) {
            firstLevel.putAll(loadLevelMap(prefs, "startEnd", "removeUnused"));
        } else if(level==1) {
            secondLevel.putAll(loadLevelMap(prefs, "startEnd2", "removeUnused2"));
        } else if(level==2) {
            thirdLevel.putAll(loadLevelMap(prefs, "startEnd3", "removeUnused3"));
        }
    }

    private void writeLevelMap(SharedPreferences.Editor editor , Map<String, List<ListKind>> map, String startEndKey, String removeUnusedKey) {
        Set<String> startEnd = new HashSet<String>();
        Set<String> removeUnused = new HashSet<String>();

        // Each kind is written once per key, however many times addEntry added it. Keys whose
        // lists hold neither kind drop out of both sets.
        for(String key : map.keySet()) {
            List<ListKind> list = map.get(key);
            if(list.contains(ListKind.START_END)) {
                startEnd.add(key);
            }
            if(list.contains(ListKind.REMOVE_UNUSED)) {
                removeUnused.add(key);
            }
        }

        editor.putStringSet(startEndKey, startEnd);
        editor.putStringSet(removeUnusedKey, removeUnused);
    }

    /**
     * Clears memory only. The stored sets remain until saveLevel writes the emptied map.
     */
    public void clearLevel(int level) {
        if(level==0) {
            firstLevel.clear();
        } else if(level==1) {
            secondLevel.clear();
        } else if(level==2) {
            thirdLevel.clear();
        }
    }

    public void removeEntry(CrosswordClue clue) {
        // The level index comes from getPuzzleId(); values outside 0 to 2 make this a no-op.
        int level = clue.getPuzzleId();
        if(level==0) {
            firstLevel.remove(keyOf(clue));
        } else if(level==1) {
            secondLevel.remove(keyOf(clue));
        } else if(level==2) {
            thirdLevel.remove(keyOf(clue));
        }
    }

    public List<ListKind> getEntries(CrosswordClue clue) {
        int level = clue.getPuzzleId();
        if(level==0) {
            return firstLevel.get(keyOf(clue));
        } else if(level==1) {
            return secondLevel.get(keyOf(clue));
        } else if(level==2) {
            return thirdLevel.get(keyOf(clue));
        }
        // Null is returned both for ids outside 0 to 2 and for clues with no marks, so callers
        // must check before use.
        return null;
    }

    public void addEntry(CrosswordClue clue, ListKind toAdd) {
        int level = clue.getPuzzleId();
        if(level==0) {
            List<ListKind> list = firstLevel.get(keyOf(clue));
            if(list==null) {
                list = new ArrayList<ListKind>();
                firstLevel.put(keyOf(clue), list);
            }
            // There is no duplicate check, so adding the same kind twice leaves two entries in the
            // list.
            list.add(toAdd);
        } else if(level==1) {
            List<ListKind> list = secondLevel.get(keyOf(clue));
            if(list==null) {
                list = new ArrayList<ListKind>();
                secondLevel.put(keyOf(clue), list);
            }
            list.add(toAdd);
        } else if(level==2) {
            List<ListKind> list = thirdLevel.get(keyOf(clue));
            if(list==null) {
                list = new ArrayList<ListKind>();
                thirdLevel.put(keyOf(clue), list);
            }
            list.add(toAdd);
        }
    }

    public void saveLevel(SharedPreferences prefs, int level) {
        SharedPreferences.Editor edit = prefs.edit();
        if(level==0) {
            writeLevelMap(edit, firstLevel, "startEnd", "removeUnused");
        } else if(level==1) {
            writeLevelMap(edit, secondLevel, "startEnd2", "removeUnused2");
        } else if(level==2) {
            writeLevelMap(edit, thirdLevel, "startEnd3", "removeUnused3");
        }
        // commit writes synchronously, and both sets for the level are saved together in one edit.
        edit.commit();
    }
}
