/*
 * Finds where a combined word is spelled by consecutive entries of a word list and merges that run
 * into a single entry. getCombineIndexPair returns a map from each run's first index to its last
 * index, which is the shape combineWords reads to rebuild the list. getAppearCount counts
 * occurrences of the combined word in the source text, which getCombineIndexPair uses when a
 * positive sequence is given.
 */
package com.huawei.hiai.nlu.sdk;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.huawei.hiai.nlu.model.WordBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this is a common class which can gather common methods
 */
public class CommonFun {

    private CommonFun() {

    }

    /**
     * get combine index of word
     *
     * @param wordList        indicate the word list
     * @param combineWordBean indicate the combine word
     * @param oriText         indicate the origin string
     * @return map
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Integer> getCombineIndexPair(List<WordBean> wordList, WordBean combineWordBean,
                                                            String oriText) {
        String combineWord = combineWordBean.getWord();
        int sequence = combineWordBean.getSequence();

        Map<Integer, Integer> indexPair = new HashMap<Integer, Integer>(NLUConstants.DEFUTE_MAP_SIZE);
        StringBuilder tmpWord = new StringBuilder(NLUConstants.DEFUTE_BUFFER_SIZE);

        // -1 means no run is open; while a run is open, the map holds a placeholder entry
        // startIndex to startIndex.
        int startIndex = -1;
        List<String> oriWordList = new ArrayList<String>(NLUConstants.DEFUTE_LIST_SIZE);
        int size = wordList.size();

        for (int i = 0; i < size; i++) {
            WordBean wordBean = wordList.get(i);
            String oriWord = wordBean.getWord();
            // Backtracking moves i back to earlier indices, so this size check keeps a single
            // entry per index.
            if (oriWordList.size() <= i) {
                oriWordList.add(oriWord);
            }

            tmpWord.append(oriWord);
            String strTmpWord = tmpWord.toString();
            // The run grows only while its joined text is still a prefix of the combined word. For
            // example, with words [a, b, c] and "bc", index 1 opens the run and index 2 completes
            // it, giving {1=2}.
            if (combineWord.startsWith(strTmpWord)) {
                if (startIndex == -1) {
                    startIndex = i;
                    indexPair.put(startIndex, i);
                }

                if (combineWord.equals(strTmpWord)) {
                    // With a positive sequence, the run is kept only if the total count of the
                    // combined word in oriText equals sequence. A larger count empties the map,
                    // and a smaller count resets the run and searches on.
                    if (sequence > 0) {
                        int appearCount = getAppearCount(oriText, combineWord);
                        if (appearCount == sequence) {
                            indexPair.put(startIndex, i);
                            break;
                        } else if (appearCount > sequence) {
                            indexPair.clear();
                            break;
                        } else {
                            // The loop increment then resumes the scan one word after the old
                            // start.
                            i = startIndex;
                            indexPair.clear();
                            // clear previous data and continue
                            startIndex = -1;
                            tmpWord.delete(0, tmpWord.length());
                        }
                    } else {
                        // With a sequence of zero or less, each complete match is recorded and the
                        // scan continues, so several runs may be returned.
                        indexPair.put(startIndex, i);
                        startIndex = -1;
                        // clear previous data and continue
                        tmpWord.delete(0, tmpWord.length());
                    }
                } else {
                    // A prefix that is still open at the last word never completed, so its
                    // placeholder is dropped.
                    if (i == size - 1) {
                        indexPair.remove(startIndex);
                    }
                }
            } else {
                // On a mismatch, the scan backtracks to one past the run's start so overlapping
                // candidates are still tried.
                if (startIndex != -1) {
                    i = startIndex;
                    indexPair.remove(startIndex);
                }
                startIndex = -1;
                tmpWord.delete(0, tmpWord.length());
            }
        }

        return indexPair;
    }

    /**
     * combine words
     *
     * @param combineWordBean indicate the combind word
     * @param indexPair       indicate the index pair
     * @param wordList        indicate the word list
     */
    public static void combineWords(WordBean combineWordBean, Map<Integer, Integer> indexPair,
                                    List<WordBean> wordList) {
        // Every merged run shares this one new bean, which takes its word and nature from the
        // combined bean.
        WordBean newWordBean = new WordBean(combineWordBean.getWord(), combineWordBean.getNature());

        List<WordBean> tmpWordList = new ArrayList<WordBean>(NLUConstants.DEFUTE_LIST_SIZE);
        for (int i = 0; i < wordList.size(); i++) {
            WordBean wordBean = null;

            if (indexPair.containsKey(i)) {
                // Jumping to the run's end index skips the merged words. With {1=2} and [a, b, c],
                // the result is [a, bc].
                i = indexPair.get(i);
                wordBean = newWordBean;
            } else {
                wordBean = wordList.get(i);
            }
            tmpWordList.add(wordBean);
        }

        // The caller's list is changed in place.
        wordList.clear();
        wordList.addAll(tmpWordList);
    }

    /**
     * get appear number
     *
     * @param source indicate the source string
     * @param target indicate the target string
     * @return count
     */
    public static int getAppearCount(String source, String target) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(source)) {
            return 0;
        }

        int count = 0;
        int index = 0;
        while (true) {
            if (count == 0) {
                index = source.indexOf(target, 0);
            } else {
                // The search resumes one character after the last hit, so overlapping hits count:
                // "aa" occurs twice in "aaa".
                index = source.indexOf(target, index + 1);
            }

            if (index >= 0) {
                count++;
            } else {
                return count;
            }
        }
    }
}
