/*
 * Holds one vocabulary entry as a mutable record: a day, a number, the word and a level, followed
 * by three type/meaning pairs, four ex_word/ex_meaning pairs, three sentence pairs, four pre pairs
 * and three references. The single constructor fills every field at once, in the same order as the
 * column list inside the class. Each field then has a plain getter and setter that read or replace
 * it with no checks or conversion. No other behavior lives here, so callers decide what an empty
 * or absent entry looks like.
 */
package kr.co.lorrelin.etsvoca.data;

/**
 * Word does not override equals, hashCode or toString, so two Words with identical fields are
 * still unequal under equals and compare by identity in collections.
 */
public class Word {
    //day, no, word, level, type1, meaning1, type2, meaning2, type3, meaning3, ex_word1, ex_meaning1, ex_word2, ex_meaning2, ex_word3, ex_meaning3, ex_word4, ex_meaning4, sentence1, sentence_m1, sentence2, sentence_m2, sentence3, sentence_m3, pre1, pre_m1, pre2, pre_m2, pre3, pre_m3, pre4, pre_m4, reference1, reference2, reference3

    private int day;
    /**
     * Stored exactly as passed; nothing here checks that day and no are positive or form a unique
     * key.
     */
    private int no;
    private String word;
    /**
     * Any int is kept, including 0 or negative values, since there is no range check.
     */
    private int level;
    /**
     * Each numbered field pairs with the one beside it on the same line, but their setters are
     * independent, so callers must update both halves to keep a pair consistent.
     */
    private String type1; private String meaning1;
    private String type2; private String meaning2;
    private String type3; private String meaning3;
    /**
     * The ex_word group has four pairs while the type group has three, so code that walks the
     * groups cannot share one bound across them.
     */
    private String ex_word1; private String ex_meaning1;
    private String ex_word2; private String ex_meaning2;
    private String ex_word3; private String ex_meaning3;
    private String ex_word4; private String ex_meaning4;
    /**
     * Three sentence pairs follow the same pattern: the plain field and its _m partner share the
     * same number.
     */
    private String sentence1; private String sentence_m1;
    private String sentence2; private String sentence_m2;
    private String sentence3; private String sentence_m3;
    /**
     * Four pre pairs, numbered 1 to 4, each with a matching pre_m field.
     */
    private String pre1; private String pre_m1;
    private String pre2; private String pre_m2;
    private String pre3; private String pre_m3;
    private String pre4; private String pre_m4;
    /**
     * The three references stand alone with no paired field, unlike every group above.
     */
    private String reference1;
    private String reference2;
    private String reference3;

    /**
     * Arguments are purely positional and most are adjacent Strings, so swapping two of them
     * compiles and runs silently while storing text in the wrong field. Null is accepted for any
     * String and stored as is.
     */
    public Word(int day, int no, String word, int level, String type1, String meaning1, String type2, String meaning2, String type3, String meaning3, String ex_word1, String ex_meaning1, String ex_word2, String ex_meaning2, String ex_word3, String ex_meaning3, String ex_word4, String ex_meaning4, String sentence1, String sentence_m1, String sentence2, String sentence_m2, String sentence3, String sentence_m3, String pre1, String pre_m1, String pre2, String pre_m2, String pre3, String pre_m3, String pre4, String pre_m4, String reference1, String reference2, String reference3) {
        // Every field is assigned directly and nothing is derived, so a new Word mirrors its
        // arguments one to one until a setter changes it.
        this.day = day;
        this.no = no;
        this.word = word;
        this.level = level;
        this.type1 = type1;
        this.meaning1 = meaning1;
        this.type2 = type2;
        this.meaning2 = meaning2;
        this.type3 = type3;
        this.meaning3 = meaning3;
        this.ex_word1 = ex_word1;
        this.ex_meaning1 = ex_meaning1;
        this.ex_word2 = ex_word2;
        this.ex_meaning2 = ex_meaning2;
        this.ex_word3 = ex_word3;
        this.ex_meaning3 = ex_meaning3;
        this.ex_word4 = ex_word4;
        this.ex_meaning4 = ex_meaning4;
        this.sentence1 = sentence1;
        this.sentence_m1 = sentence_m1;
        this.sentence2 = sentence2;
        this.sentence_m2 = sentence_m2;
        this.sentence3 = sentence3;
        this.sentence_m3 = sentence_m3;
        this.pre1 = pre1;
        this.pre_m1 = pre_m1;
        this.pre2 = pre2;
        this.pre_m2 = pre_m2;
        this.pre3 = pre3;
        this.pre_m3 = pre_m3;
        this.pre4 = pre4;
        this.pre_m4 = pre_m4;
        this.reference1 = reference1;
        this.reference2 = reference2;
        this.reference3 = reference3;
    }

    /**
     * Getters return the stored value or reference directly, so a String left null by the
     * constructor comes back as null.
     */
    public int getDay() {
        return day;
    }
    /**
     * Setters overwrite without validation, and because a Word is shared by reference, the change
     * is seen by every holder of this object.
     */
    public void setDay(int day) {
        this.day = day;
    }

    public int getNo() {
        return no;
    }
    public void setNo(int no) {
        this.no = no;
    }

    public String getWord() {
        return word;
    }
    public void setWord(String word) {
        this.word = word;
    }

    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }

    public String getType1() {
        return type1;
    }
    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getMeaning1() {
        return meaning1;
    }
    public void setMeaning1(String meaning1) {
        this.meaning1 = meaning1;
    }

    public String getType2() {
        return type2;
    }
    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getMeaning2() {
        return meaning2;
    }
    public void setMeaning2(String meaning2) {
        this.meaning2 = meaning2;
    }

    public String getType3() {
        return type3;
    }
    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getMeaning3() {
        return meaning3;
    }
    public void setMeaning3(String meaning3) {
        this.meaning3 = meaning3;
    }

    public String getEx_word1() {
        return ex_word1;
    }
    public void setEx_word1(String ex_word1) {
        this.ex_word1 = ex_word1;
    }

    public String getEx_meaning1() {
        return ex_meaning1;
    }
    public void setEx_meaning1(String ex_meaning1) {
        this.ex_meaning1 = ex_meaning1;
    }

    public String getEx_word2() {
        return ex_word2;
    }
    public void setEx_word2(String ex_word2) {
        this.ex_word2 = ex_word2;
    }

    public String getEx_meaning2() {
        return ex_meaning2;
    }
    public void setEx_meaning2(String ex_meaning2) {
        this.ex_meaning2 = ex_meaning2;
    }

    public String getEx_word3() {
        return ex_word3;
    }
    public void setEx_word3(String ex_word3) {
        this.ex_word3 = ex_word3;
    }

    public String getEx_meaning3() {
        return ex_meaning3;
    }
    public void setEx_meaning3(String ex_meaning3) {
        this.ex_meaning3 = ex_meaning3;
    }

    public String getEx_word4() {
        return ex_word4;
    }
    public void setEx_word4(String ex_word4) {
        this.ex_word4 = ex_word4;
    }

    public String getEx_meaning4() {
        return ex_meaning4;
    }
    public void setEx_meaning4(String ex_meaning4) {
        this.ex_meaning4 = ex_meaning4;
    }

    /**
     * Sentence accessors follow the same get/set pattern, with the _m field handled separately
     * from its partner.
     */
    public String getSentence1() {
        return sentence1;
    }
    public void setSentence1(String sentence1) {
        this.sentence1 = sentence1;
    }

    public String getSentence_m1() {
        return sentence_m1;
    }
    public void setSentence_m1(String sentence_m1) {
        this.sentence_m1 = sentence_m1;
    }

    public String getSentence2() {
        return sentence2;
    }
    public void setSentence2(String sentence2) {
        this.sentence2 = sentence2;
    }

    public String getSentence_m2() {
        return sentence_m2;
    }
    public void setSentence_m2(String sentence_m2) {
        this.sentence_m2 = sentence_m2;
    }

    public String getSentence3() {
        return sentence3;
    }
    public void setSentence3(String sentence3) {
        this.sentence3 = sentence3;
    }

    public String getSentence_m3() {
        return sentence_m3;
    }
    public void setSentence_m3(String sentence_m3) {
        this.sentence_m3 = sentence_m3;
    }

    /**
     * pre accessors are likewise independent of their pre_m partners.
     */
    public String getPre1() {
        return pre1;
    }
    public void setPre1(String pre1) {
        this.pre1 = pre1;
    }

    public String getPre_m1() {
        return pre_m1;
    }
    public void setPre_m1(String pre_m1) {
        this.pre_m1 = pre_m1;
    }

    public String getPre2() {
        return pre2;
    }
    public void setPre2(String pre2) {
        this.pre2 = pre2;
    }

    public String getPre_m2() {
        return pre_m2;
    }
    public void setPre_m2(String pre_m2) {
        this.pre_m2 = pre_m2;
    }

    public String getPre3() {
        return pre3;
    }
    public void setPre3(String pre3) {
        this.pre3 = pre3;
    }

    public String getPre_m3() {
        return pre_m3;
    }
    public void setPre_m3(String pre_m3) {
        this.pre_m3 = pre_m3;
    }

    public String getPre4() {
        return pre4;
    }
    public void setPre4(String pre4) {
        this.pre4 = pre4;
    }

    public String getPre_m4() {
        return pre_m4;
    }
    public void setPre_m4(String pre_m4) {
        this.pre_m4 = pre_m4;
    }

    /**
     * Reference getters may return null when the constructor received null for that slot.
     */
    public String getReference1() {
        return reference1;
    }
    public void setReference1(String reference1) {
        this.reference1 = reference1;
    }

    public String getReference2() {
        return reference2;
    }
    public void setReference2(String reference2) {
        this.reference2 = reference2;
    }

    public String getReference3() {
        return reference3;
    }
    public void setReference3(String reference3) {
        this.reference3 = reference3;
    }
}
