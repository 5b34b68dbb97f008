package com.huawei.hiai.nlu.sdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class implements the scanning dict of user words
 */
public class UserExtendWord {
    private static final String TAG = UserExtendWord.class.getSimpleName();

    private TrieTree mTree = null;

    /**
     * Trie node. endPoint is null unless a user word ends here, in which case it holds that word's
     * pos. Children sit in a linked list, so findNode is a linear scan.
     */
    static class Node {
        char c;

        String endPoint;

        List<Node> childList;

        Node(char c) {
            this.c = c;
            this.endPoint = null;
            this.childList = new LinkedList<>();
        }

        public Node findNode(char c) {

            for (Node node : childList) {
                if (node.c == c) {
                    return node;
                }
            }
            return null;
        }
    }

    /**
     * The tree structure implemented the user word
     *
     */
    static class TrieTree {
        /**
         * The root's char is never compared, because matching always starts from its children.
         */
        Node root = new Node(' ');

        private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

        private final Lock rLock = this.rwLock.readLock();

        private final Lock wLock = this.rwLock.writeLock();

        private Map<String, String> indexMap = new HashMap<>(NLUConstants.DEFUTE_MAP_SIZE);

        /**
         * Number of distinct words, raised only when a word first gets an end point.
         */
        private int count;

        /**
         * insert.
         * Adds the word with its pos to the tree and to indexMap
         * @param words userWord
         * @param pos userWord pos
         *
         */
        public void insert(String words, String pos) {
            // Repeats the length limit so that direct callers of insert are held to it too.
            if (words.length() > NLUConstants.HOT_WORDS_MAX_LENGTH) {
                LogUtil.e(UserExtendWord.TAG, "the length of userWord is max limit.");
                return;
            }
            this.wLock.lock();
            try {
                char[] arr = words.toCharArray();
                Node currentNode = root;
                for (char c : arr) {
                    Node node = currentNode.findNode(c);
                    if (node == null) {
                        Node n = new Node(c);
                        currentNode.childList.add(n);
                        currentNode = n;
                    } else {
                        currentNode = node;
                    }
                }
                // Only a new word is counted and indexed; re-inserting a known word just sets its
                // pos in the tree.
                if (currentNode.endPoint == null) {
                    this.indexMap.put(words, pos);
                    this.count++;
                }
                currentNode.endPoint = pos;
            } finally {
                this.wLock.unlock();
            }
        }

        /**
         * searchIndex.
         * search userWord from indexMap
         * @param word userWord
         * @return boolean
         *
         */
        public boolean searchIndex(String word) {
            this.rLock.lock();
            try {
                if (this.indexMap.get(word) == null) {
                    return false;
                }
                return true;
            } finally {
                this.rLock.unlock();
            }
        }

        public Map<String, String> getIndexes() {
            this.rLock.lock();
            try {
                // Returns the live map, not a copy; the read lock covers only fetching the
                // reference.
                return this.indexMap;
            } finally {
                this.rLock.unlock();
            }
        }

        /**
         * tokenizer.
         * Word segmentation processing
         *
         * @param words userWord
         * @return Map[String, String]
         *
         */
        public Map<String, String> tokenizer(String words) {
            // The read lock is held for the whole scan, so an increase-mode insert waits until it
            // ends.
            this.rLock.lock();
            try {
                char[] wordChars = words.toCharArray();
                Map<String, String> tokeners = new HashMap<>(NLUConstants.DEFUTE_MAP_SIZE);
                findNextUserWord(0, wordChars, tokeners);
                return tokeners;
            } finally {
                this.rLock.unlock();
            }
        }

        /**
         * findNextUserWord.
         * recursive query user word and pos
         *
         * @param beginIndex begin index
         * @param words userWord to query
         * @param tokeners result Map
         *
         */
        private void findNextUserWord(int beginIndex, char[] words, Map<String, String> tokeners) {
            // Follows trie paths from beginIndex. When a run breaks, the last, and so longest, user
            // word seen in it is recorded, and scanning restarts right after the run, so matches
            // that start inside a run are not tried. Example with dictionary {天气} and text 今天天气好:
            // 天 at 1 starts a run that breaks at 2, so the scan restarts at 2. 天气 then matches at
            // 2..3 and breaks at 好, 天气 is recorded, and the scan restarts at 4 with nothing more
            // to find.
            Node currentNode = root;
            StringBuilder sb = new StringBuilder(NLUConstants.DEFUTE_BUFFER_SIZE);
            String word = null;
            String wordPos = null;
            int idx = 0;
            for (int index = beginIndex; index < words.length; index++) {
                char c = words[index];
                Node n = currentNode.findNode(c);
                if (n != null) {
                    idx = index;
                    sb.append(c);
                    currentNode = n;
                    if (n.endPoint != null) {
                        word = sb.toString();
                        wordPos = n.endPoint;
                        UserExtendWord.putTokenerAtTextEnd(words, tokeners, word, index, n);
                    }
                } else {
                    // A character with no match before any run has started just advances, while
                    // currentNode stays at root.
                    if (sb.length() > 0) {
                        if (word != null) {
                            String recordedPos = tokeners.get(word);
                            // The first pos recorded for a word is kept; a later occurrence does
                            // not overwrite it.
                            if (recordedPos == null) {
                                tokeners.put(word, wordPos);
                            }
                        }
                        // idx is at least beginIndex here, so each restart moves forward and the
                        // recursion depth stays within the text length.
                        findNextUserWord(idx + 1, words, tokeners);
                        return;
                    }
                }
            }
            // The text ended inside a run, so no break records its last user word.
            if (word != null && tokeners.get(word) == null) {
                tokeners.put(word, wordPos);
            }
        }

        public int getUserWordCount() {
            this.rLock.lock();
            try {
                return this.count;
            } finally {
                this.rLock.unlock();
            }
        }
    }

    /**
     * Records a word only when it ends on the text's last character, since the scan loop then
     * finishes without a break to record it.
     */
    private static void putTokenerAtTextEnd(char[] words, Map<String, String> tokeners, String word, int index, Node n) {
        if (index == words.length - 1) {
            String recordedPos = tokeners.get(word);
            if (recordedPos == null) {
                tokeners.put(word, n.endPoint);
            }
        }
    }

    /**
     * loadUserWord
     *
     * @param userWords user words mapped to their pos; null pos is loaded as "ne".
     *     user words longer than 20 are skipped
     * @param isIncreaseRequested Dictionary will be loaded incrementally.
     */
    public void loadUserWord(Map<String, String> userWords, boolean isIncreaseRequested) {
        boolean isIncrease = isIncreaseRequested;
        // Null or empty input returns before anything changes, so overwrite mode cannot clear the
        // dictionary.
        if (userWords == null || userWords.isEmpty()) {
            LogUtil.e(TAG, "loadExtendWord userWords is null");
            return;
        }

        long start = System.currentTimeMillis();

        TrieTree userWordTree = null;

        // With no dictionary yet, increase mode is treated as overwrite.
        if (mTree == null) {
            isIncrease = false;
        }

        // Overwrite builds a fresh tree and publishes it only after all inserts, so scans keep
        // using the old tree until the swap. Increase mode inserts into the live tree, taking one
        // write lock per word.
        if (!isIncrease) {
            userWordTree = new TrieTree();
        } else {
            userWordTree = mTree;
        }

        Set<Map.Entry<String, String>> entrySet = userWords.entrySet();

        for (Map.Entry<String, String> entry : entrySet) {
            String value = entry.getValue();
            if (value == null) {
                value = "ne";
            }
            if (userWordTree != null) {
                userWordTree.insert(entry.getKey(), value);
            }
        }

        if (!isIncrease) {
            mTree = userWordTree;
        }
        long end = System.currentTimeMillis();
        LogUtil.i(TAG, "loadExtendWord cost time" + (end - start));
    }

    /**
     * scanExtendDict.
     * big Pattern string
     *
     * @param text big Pattern string
     * @return Map of the user words found in the text and their pos
     */
    public Map<String, String> scanExtendDict(String text) {
        // Returns null, not an empty map, for empty text or when no dictionary is loaded; callers
        // must handle both.
        if (TextUtils.isEmpty(text)) {
            LogUtil.e(TAG, "text is null");
            return null;
        }

        if (mTree == null) {
            LogUtil.e(TAG, "not loadExtendWord");
            return null;
        }

        long start = System.currentTimeMillis();
        Map<String, String> map = this.mTree.tokenizer(text);
        long end = System.currentTimeMillis();
        LogUtil.i(TAG, "scanExtendDict cost time" + (end - start));
        return map;
    }

    public boolean isLoadExtendWord() {
        return (null != mTree);
    }

    public int getUserWordCount() {
        if (mTree == null) {
            return 0;
        }
        return this.mTree.getUserWordCount();
    }

    public boolean search(String word) {
        if (TextUtils.isEmpty(word)) {
            LogUtil.e(TAG, "text is null");
            return false;
        }

        if (mTree == null) {
            LogUtil.e(TAG, "not loadExtendWord");
            return false;
        }

        return this.mTree.searchIndex(word);
    }

    public Map<String, String> getUserWords() {
        // null before the first successful load; otherwise the tree's own index map.
        if (mTree == null) {
            LogUtil.e(TAG, "not loadExtendWord");
            return null;
        }

        return this.mTree.getIndexes();
    }
}
