/*
 * Plain holder for one registration record, with public getters and setters for every field except
 * id, which only the full constructor sets.
 */
package com.zenvaren.learnsanskrit;

public class User {

    /**
     * Every value is kept as text, age included, so no numeric range is enforced on it.
     */
    int id;
    String strName;
    String strMobileNo;
    String strEmailID;
    String strAge;
    String strCity;
    String strGender;

    public User() {
    }

    /**
     * Argument order differs from the setter calls in Registration: mobile number comes before
     * email and age before city, so callers must pass values in this order.
     */
    public User(int id, String strName, String strMobileNo, String strEmailID, String strAge, String strCity, String strGender) {
        this.id = id;
        this.strName = strName;
        this.strMobileNo = strMobileNo;
        this.strEmailID = strEmailID;
        this.strAge = strAge;
        this.strCity = strCity;
        this.strGender = strGender;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrMobileNo() {
        return strMobileNo;
    }

    public void setStrMobileNo(String strMobileNo) {
        this.strMobileNo = strMobileNo;
    }

    public String getStrEmailID() {
        return strEmailID;
    }

    public void setStrEmailID(String strEmailID) {
        this.strEmailID = strEmailID;
    }

    public String getStrAge() {
        return strAge;
    }

    public void setStrAge(String strAge) {
        this.strAge = strAge;
    }

    public String getStrCity() {
        return strCity;
    }

    public void setStrCity(String strCity) {
        this.strCity = strCity;
    }

    public String getStrGender() {
        return strGender;
    }

    public void setStrGender(String strGender) {
        this.strGender = strGender;
    }
}
