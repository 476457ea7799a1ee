/*
 * Holds the label text of one navigation-drawer entry, and toString returns that same text so the
 * item prints as its label.
 */
package com.zenvaren.learnsanskrit;

public class NavDrawerItem {
    String strItem;

    public  NavDrawerItem(){

    }

    public  NavDrawerItem(String strItem){
        this.strItem=strItem;
    }

    public String getStrItem() {
        return strItem;
    }

    public void setStrItem(String strItem) {
        this.strItem = strItem;
    }

    @Override
    public String toString() {
        return strItem;
    }

}
