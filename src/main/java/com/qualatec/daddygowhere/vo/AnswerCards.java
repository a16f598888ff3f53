/*
 * Describes an answer pack as pack-level fields plus an array of AnswerCard pages. Each page holds
 * its tappable Option regions and a comma-separated answer string, and isAnswer checks an Option
 * against that string.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

public class AnswerCards implements Serializable {

    public String id = "";

    public String packName = "";

    /**
     * 1:4:3 ,2:16:10
     */
    public String packType = "1";

    public int pageTotal = 1;

    public int dpiType = 1;

    public String img_default = "";
    public String img_checked = "";
    public String img_unable = "";
    public String img_name = "";

    public AnswerCard[] pageDetail;

    /**
     * 单页题目
     */
    public class AnswerCard implements Serializable {

        public int index = 0;

        public String page_bg = "";

        public String question = "";

        public boolean hasdone = false;

        public int width = 0;
        public int height = 0;

        public Option[] pasterDetail;

        // 正确选项序号，以逗号分隔
        public String answer = "0";


        /**
         * Splits answer on commas and compares each piece with the option's index as text. With
         * answer "1,3", index 3 matches and index 2 does not, and a piece with a space such as "
         * 3" never matches.
         */
        public boolean isAnswer(Option op) {
            boolean isCorrect = false;
            String[] answers = answer.split(",");
            for (String i : answers) {
                if (i.equals(op.index + "")) {
                    isCorrect = true;
                    break;
                }
            }


            return isCorrect;
        }


    }


    public class Option implements Serializable {
        public int index;

        public int x;
        public int y;
        public int width;
        public int height;

    }
}
