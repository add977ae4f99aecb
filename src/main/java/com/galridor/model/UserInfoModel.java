/*
 * Plain data holder for a user profile under the ret/currentTime/msg envelope. The single DataBean
 * holds identity values (userNum, token, id), mobile, nickname and sign, an int sex, a birthday
 * string, home and work addresses, a pic string and an int balance. Accessors only: nothing
 * validates or formats any field.
 */
package com.galridor.model;

public class UserInfoModel {

  private String currentTime;
  private String msg;
  private int ret;
  private DataBean data;

  public String getCurrentTime() {
    return currentTime;
  }

  public void setCurrentTime(String currentTime) {
    this.currentTime = currentTime;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  public static class DataBean {

    private String userNum;
    /**
     * AddCarActivity sends values stored under the keys userNum and token with its request; this
     * class only holds values with the same names and does not store them anywhere.
     */
    private String token;
    private String id;
    private String mobile;
    private String nickName;
    private String userSign;
    private int sex;
    private String birthday;
    private String homeAddress;
    private String workAddress;
    private String pic;
    /**
     * balance is an int here, while MyPay reads its balance from its own response as a double;
     * treat the two as separate values.
     */
    private int balance;

    public String getUserNum() {
      return userNum;
    }

    public void setUserNum(String userNum) {
      this.userNum = userNum;
    }

    public String getToken() {
      return token;
    }

    public void setToken(String token) {
      this.token = token;
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getMobile() {
      return mobile;
    }

    public void setMobile(String mobile) {
      this.mobile = mobile;
    }

    public String getNickName() {
      return nickName;
    }

    public void setNickName(String nickName) {
      this.nickName = nickName;
    }

    public String getUserSign() {
      return userSign;
    }

    public void setUserSign(String userSign) {
      this.userSign = userSign;
    }

    public int getSex() {
      return sex;
    }

    public void setSex(int sex) {
      this.sex = sex;
    }

    public String getBirthday() {
      return birthday;
    }

    public void setBirthday(String birthday) {
      this.birthday = birthday;
    }

    public String getHomeAddress() {
      return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
      this.homeAddress = homeAddress;
    }

    public String getWorkAddress() {
      return workAddress;
    }

    public void setWorkAddress(String workAddress) {
      this.workAddress = workAddress;
    }

    public String getPic() {
      return pic;
    }

    public void setPic(String pic) {
      this.pic = pic;
    }

    public int getBalance() {
      return balance;
    }

    public void setBalance(int balance) {
      this.balance = balance;
    }
  }
}
