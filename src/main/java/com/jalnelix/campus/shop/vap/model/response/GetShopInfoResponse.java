/*
 * Gathers a shop's profile in one object: name, logo, notice, rating, code and URL, address,
 * verification states, and the payment and delivery settings that the setter calls change. Most
 * text fields start as the empty string rather than null. The three delivery prices have no
 * default and stay null unless filled.
 */
package com.jalnelix.campus.shop.vap.model.response;

import java.io.Serializable;

/**
 * 店铺信息
 *
 */
public class GetShopInfoResponse implements Serializable {

	/**
	 * Shared default, so unfilled text fields read as an empty string instead of null unless
	 * something overwrites them.
	 */
	public static final String EMPTY = "";


	public String shopNotice = EMPTY;           // 公告
	public String shopLogo = EMPTY;             // logo
	public String shopName = EMPTY;             // 店名
	public int gradeType;               // 等级
	public int gradeCount;              // 评分人数
	public int gradeScore;
	public String shopCode = EMPTY;
	public String shopUrl = EMPTY;
	/**
	 * A separate flag; this class does not derive it from the four address fields below.
	 */
	public boolean isAddressCompleted;
	public String userCity = EMPTY;
	public String userCollege = EMPTY;
	public String userDormitory = EMPTY;
	public String userRoom = EMPTY;
	/**
	 * Verification states are raw ints, with no named constants in this class.
	 */
	public int nameVerifyStatus;
	public int cardVerifyStatus;
	public boolean enableWarrant;
	public boolean directAccount;
	public boolean defaultPay;
	public boolean arrivePay;
	/**
	 * Prices arrive as strings here, while the setter requests send a float or an int; these three
	 * fields have no empty-string default.
	 */
	public String startDeliveryPrice;
	public String deliveryPrice;
	public String freeDeliveryPrice;

	/**
	 * Prints every field; the three prices appear without quotes, unlike the other strings.
	 */
	@Override
	public String toString() {
		return "GetShopInfoResponse{" +
				"shopNotice='" + shopNotice + '\'' +
				", shopLogo='" + shopLogo + '\'' +
				", shopName='" + shopName + '\'' +
				", gradeType=" + gradeType +
				", gradeCount=" + gradeCount +
				", gradeScore=" + gradeScore +
				", shopCode='" + shopCode + '\'' +
				", shopUrl='" + shopUrl + '\'' +
				", isAddressCompleted=" + isAddressCompleted +
				", userCity='" + userCity + '\'' +
				", userCollege='" + userCollege + '\'' +
				", userDormitory='" + userDormitory + '\'' +
				", userRoom='" + userRoom + '\'' +
				", nameVerifyStatus=" + nameVerifyStatus +
				", cardVerifyStatus=" + cardVerifyStatus +
				", enableWarrant=" + enableWarrant +
				", directAccount=" + directAccount +
				", defaultPay=" + defaultPay +
				", arrivePay=" + arrivePay +
				", startDeliveryPrice=" + startDeliveryPrice +
				", deliveryPrice=" + deliveryPrice +
				", freeDeliveryPrice=" + freeDeliveryPrice +
				'}';
	}
}
