package com.huawei.hiai.nlu.model;

/**
 * A word of a segmentation with its part of speech (nature)
 */
public class WordBean {
    private String word;
    private String nature;

    /**
     * The occurrence of the word in the text that a combine is meant for; 0 (the default) means
     * every occurrence.
     */
    private int sequence;

    /**
     * All fields stay unset here; sequence 0 means every occurrence.
     */
    public WordBean() {
    }

    /**
     * sequence stays 0, so the word stands for every occurrence.
     */
    public WordBean(String word, String nature) {
        this.word = word;
        this.nature = nature;
    }

    /**
     * get the word
     *
     * @return word
     */
    public String getWord() {
        return word;
    }

    /**
     * set the word
     *
     * @param word word
     */
    public void setWord(String word) {
        this.word = word;
    }

    /**
     * get the part of speech
     *
     * @return nature
     */
    public String getNature() {
        return nature;
    }

    /**
     * get the occurrence the word stands for
     *
     * @return sequence, 0 for every occurrence
     */
    public int getSequence() {
        return sequence;
    }
}
