/*
 * A plain data holder for one vehicle record: an integer id and twelve string fields. They are
 * filled either all at once through the thirteen-argument constructor or one at a time through
 * setters, and read back through getters, with no checks on any value. In the list screen shown
 * here, a list of these records comes from a database query by phone number. The screen labels
 * each row with the title and uses the car id both as the deregistration key and in the icon file
 * name.
 */
package com.dravizo.shouniuelectrombile.InfoJavaBean;

public class CarBean {
    private int id;
    private String phone;
    /**
     * Serves as the car's key: the list screen sends it to the server to deregister the car,
     * deletes the local row by it and builds the icon file name from it.
     */
    private String carid;
    private String sno;
    private String etitle;
    private String spec;
    private String chejiahao;
    private String dianjihao;
    private String color;
    private String paizhao;
    private String dianchipinpai;
    private String dianchixinghao;
    private String eheadimg;//头像名
    /**
     * Leaves every string field null and the id at 0 until a setter is called.
     */
    public CarBean() {
    }

    /**
     * The arguments are assigned in declaration order, and twelve of them are strings, so swapping
     * two of them still compiles but stores values in the wrong fields.
     */
    public CarBean(int id, String phone, String carid, String sno, String etitle, String spec, String chejiahao, String dianjihao
            , String color, String paizhao, String dianchipinpai, String dianchixinghao, String eheadimg) {
        this.id = id;
        this.phone = phone;
        this.carid = carid;
        this.sno = sno;
        this.etitle = etitle;
        this.spec = spec;
        this.chejiahao = chejiahao;
        this.dianjihao = dianjihao;
        this.color = color;
        this.paizhao = paizhao;
        this.dianchipinpai = dianchipinpai;
        this.dianchixinghao = dianchixinghao;
        this.eheadimg = eheadimg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCarid() {
        return carid;
    }

    public void setCarid(String carid) {
        this.carid = carid;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    /**
     * The list screen shows this value as the row label.
     */
    public String getEtitle() {
        return etitle;
    }

    public void setEtitle(String etitle) {
        this.etitle = etitle;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getChejiahao() {
        return chejiahao;
    }

    public void setChejiahao(String chejiahao) {
        this.chejiahao = chejiahao;
    }

    public String getDianjihao() {
        return dianjihao;
    }

    public void setDianjihao(String dianjihao) {
        this.dianjihao = dianjihao;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPaizhao() {
        return paizhao;
    }

    public void setPaizhao(String paizhao) {
        this.paizhao = paizhao;
    }

    public String getDianchipinpai() {
        return dianchipinpai;
    }

    public void setDianchipinpai(String dianchipinpai) {
        this.dianchipinpai = dianchipinpai;
    }

    public String getDianchixinghao() {
        return dianchixinghao;
    }

    public void setDianchixinghao(String dianchixinghao) {
        this.dianchixinghao = dianchixinghao;
    }

    /**
     * The list adapter calls equals on this value, so a car shown there needs a non-null value; an
     * empty string selects the default car icon.
     */
    public String getEheadimg() {
        return eheadimg;
    }

    public void setEheadimg(String eheadimg) {
        this.eheadimg = eheadimg;
    }
}
