/*
 * Mutable holder for a company's id, name, name_en and a set of int time fields, read and written
 * through paired accessors. Each private field starts at 0 or an empty string, so a fresh object
 * returns no null from its getters until a setter stores null. No method reads or relates one
 * field to another.
 */
package com.mirero.ecloud.model;

public class CompanyInfo {
    private int companyid = 0;
    private String    name = "";
    private int eupdatetime = 0;
    /**
     * dupdatetime_server is public and has no accessor, so callers read and write it directly. It
     * starts at 0 and is a value separate from the private dupdatetime.
     */
    public int dupdatetime_server;
    private int dupdatetime = 0;
    private int uupdatetme = 0;
    private int duupdatetime = 0;
    private int contacttime = 0;
    private int albumtime = 0;
    private int infotime = 0;
    private int companytime = 0;
    private int eranktime = 0;
    private int positiontime = 0;
    private int regiontime = 0;
    private String name_en = "";
    
    /**
     * Accessor names keep the field's lowercase spelling after set or get, as in setcompanyid and
     * getname. Callers must use these exact spellings rather than camel-cased ones.
     */
    public void setcompanyid(int companyid){this.companyid = companyid;}
    public int getcompanyid(){return companyid;}

    public void setname(String name){this.name = name;}
    public String getname(){return name;}

    public void seteupdatetime(int eupdatetime){this.eupdatetime = eupdatetime;}
    public int geteupdatetime(){return eupdatetime;}

    public void setdupdatetime(int dupdatetime){this.dupdatetime = dupdatetime;}
    public int getdupdatetime(){return dupdatetime;}

    /**
     * The field and both accessors are spelled uupdatetme, and callers must match that spelling.
     */
    public void setuupdatetme(int uupdatetme){this.uupdatetme = uupdatetme;}
    public int getuupdatetme(){return uupdatetme;}

    public void setduupdatetime(int duupdatetime){this.duupdatetime = duupdatetime;}
    public int getduupdatetime(){return duupdatetime;}

    public void setcontacttime(int contacttime){this.contacttime = contacttime;}
    public int getcontacttime(){return contacttime;}

    public void setalbumtime(int albumtime){this.albumtime = albumtime;}
    public int getalbumtime(){return albumtime;}

    public void setinfotime(int infotime){this.infotime = infotime;}
    public int getinfotime(){return infotime;}

    public void setcompanytime(int companytime){this.companytime = companytime;}
    public int getcompanytime(){return companytime;}

    public void seteranktime(int eranktime){this.eranktime = eranktime;}
    public int geteranktime(){return eranktime;}

    public void setpositiontime(int positiontime){this.positiontime = positiontime;}
    public int getpositiontime(){return positiontime;}

    public void setregiontime(int regiontime){this.regiontime = regiontime;}
    public int getregiontime(){return regiontime;}    
    
    public void setname_en(String name_en){this.name_en = name_en;}
    public String getname_en(){return name_en;}
    
    
}
