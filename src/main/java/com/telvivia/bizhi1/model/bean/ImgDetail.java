/*
 * Carries one image record: source strings, three int fields, a background string, a list of other
 * colors, and a list of ElementsBean items. Each ElementsBean holds string-valued settings plus a
 * DetailBean with further string settings. All three classes are Serializable, so a whole
 * ImgDetail, its elements and their details can be serialized together. Accessors just store and
 * return the fields.
 */
package com.telvivia.bizhi1.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the default one is computed from the class shape; changing
 * fields here or in the nested classes stops earlier serialized forms from being read back.
 */
public class ImgDetail implements Serializable {

    private String src;
    private String src0;
    /**
     * featured, share_utc and hide are plain ints, so an unset value reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int featured;
    private int share_utc;
    private int hide;

    private String Background_Image;
    /**
     * The element type is left open; for an ImgDetail to serialize, the list object and every
     * element in it must themselves be Serializable, or writing fails with
     * NotSerializableException.
     */
    private List<?> Other_BackgroundColors;
    /**
     * Serializing an ImgDetail also writes each ElementsBean in this list and the DetailBean each
     * one holds.
     */
    private List<ElementsBean> Elements;


    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
    public String getSrc0() {
        return src0;
    }

    public void setSrc0(String src0) {
        this.src0 = src0;
    }
    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }
    public int getShare_utc() {
        return share_utc;
    }

    public void setShare_utc(int share_utc) {
        this.share_utc = share_utc;
    }
    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public String getBackground_Image() {
        return Background_Image;
    }

    public void setBackground_Image(String Background_Image) {
        this.Background_Image = Background_Image;
    }

    public List<?> getOther_BackgroundColors() {
        return Other_BackgroundColors;
    }

    public void setOther_BackgroundColors(List<?> Other_BackgroundColors) {
        this.Other_BackgroundColors = Other_BackgroundColors;
    }

    public List<ElementsBean> getElements() {
        return Elements;
    }

    public void setElements(List<ElementsBean> Elements) {
        this.Elements = Elements;
    }

    /**
     * Must stay Serializable, since instances are reached through the Elements field when an
     * ImgDetail is serialized.
     */
    public static class ElementsBean implements Serializable {

        /**
         * Every setting here is stored as a String, null when never set; any parsing into numbers,
         * colors or flags is left to the caller.
         */
        private String Animation_Fade;
        private String Animation_Scale;
        private String Background_Color;
        private String Center;
        private String Class;
        private String Rotation;
        private DetailBean Detail;
        private String Size;
        private String Disable_UserInteraction;
        private String Layer_CornerRadius;


        public String getLayer_CornerRadius() {
            return Layer_CornerRadius;
        }

        public void setLayer_CornerRadius(String Layer_CornerRadius) {
            this.Layer_CornerRadius = Layer_CornerRadius;
        }


        public String getRotation() {
            return Rotation;
        }

        public void setRotation(String Rotation) {
            this.Rotation = Rotation;
        }

        /**
         * The lower-case name is required: a no-argument getClass would clash with Object's final
         * getClass and fail to compile, while setClass has no such clash.
         */
        public String getclass() {
            return Class;
        }

        public void setClass(String Class) {
            this.Class = Class;
        }

        public String getCenter() {
            return Center;
        }

        public void setCenter(String Center) {
            this.Center = Center;
        }

        public String getAnimation_Scale() {
            return Animation_Scale;
        }

        public void setAnimation_Scale(String Animation_Scale) {
            this.Animation_Scale = Animation_Scale;
        }

        public String getSize() {
            return Size;
        }

        public void setSize(String Size) {
            this.Size = Size;
        }

        public String getAnimation_Fade() {
            return Animation_Fade;
        }

        public void setAnimation_Fade(String Animation_Fade) {
            this.Animation_Fade = Animation_Fade;
        }

        public String getBackground_Color() {
            return Background_Color;
        }

        public void setBackground_Color(String Background_Color) {
            this.Background_Color = Background_Color;
        }

        public DetailBean getDetail() {
            return Detail;
        }

        public void setDetail(DetailBean Detail) {
            this.Detail = Detail;
        }

        public String getDisable_UserInteraction() {
            return Disable_UserInteraction;
        }

        public void setDisable_UserInteraction(String Disable_UserInteraction) {
            this.Disable_UserInteraction = Disable_UserInteraction;
        }

        /**
         * Holds the text and image settings of one element, again all as strings; it must also
         * stay Serializable because it is reached through the Detail field.
         */
        public static class DetailBean implements Serializable {

            private String Max_Length;
            private String Font_Size;
            private String Default_Text;
            private String Text_Color;
            private String Default_Image;
            /**
             * The field and its accessors share this spelling, and the field name is part of the
             * default serialized form, so renaming it breaks reading earlier serialized data.
             */
            private String Text_Alingment;
            private String AdjustFontSizeToFitWidth;
            private String Line_Break_Mode;
            private String Number_Of_Lines;
            private String Font_Name;
            private String Blur;

            public String getBlur() {
                return Blur;
            }

            public void setBlur(String Blur) {
                this.Blur = Blur;
            }
            public String getFont_Name() {
                return Font_Name;
            }

            public void setFont_Name(String Font_Name) {
                this.Font_Name = Font_Name;
            }
            public String getDefault_Text() {
                return Default_Text;
            }

            public void setDefault_Text(String Default_Text) {
                this.Default_Text = Default_Text;
            }

            public String getAdjustFontSizeToFitWidth() {
                return AdjustFontSizeToFitWidth;
            }

            public void setAdjustFontSizeToFitWidth(String AdjustFontSizeToFitWidth) {
                this.AdjustFontSizeToFitWidth = AdjustFontSizeToFitWidth;
            }

            public String getFont_Size() {
                return Font_Size;
            }

            public void setFont_Size(String Font_Size) {
                this.Font_Size = Font_Size;
            }

            public String getText_Color() {
                return Text_Color;
            }

            public void setText_Color(String Text_Color) {
                this.Text_Color = Text_Color;
            }
            public String getMax_Length() {
                return Max_Length;
            }

            public void setMax_Length(String Max_Length) {
                this.Max_Length = Max_Length;
            }

            public String getNumber_Of_Lines() {
                return Number_Of_Lines;
            }

            public void setNumber_Of_Lines(String Number_Of_Lines) {
                this.Number_Of_Lines = Number_Of_Lines;
            }

            public String getLine_Break_Mode() {
                return Line_Break_Mode;
            }

            public void setLine_Break_Mode(String Line_Break_Mode) {
                this.Line_Break_Mode = Line_Break_Mode;
            }

            public String getText_Alingment() {
                return Text_Alingment;
            }

            public void setText_Alingment(String Text_Alingment) {
                this.Text_Alingment = Text_Alingment;
            }

            public String getDefault_Image() {
                return Default_Image;
            }

            public void setDefault_Image(String Default_Image) {
                this.Default_Image = Default_Image;
            }
        }
    }
}
