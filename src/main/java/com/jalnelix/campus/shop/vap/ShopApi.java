/*
 * Declares the client calls of the shop service: each method carries an @Api name built from
 * "shop." plus the method name, version 1.0 and scope campusserver. Each method also takes a
 * request object and a SafeApiCallback, and returns void, so results come only through the
 * callback. The request and response classes in the model packages are the payloads. Most setters
 * answer a Boolean, while reads such as getShopInfo and getAllCity answer typed responses. Calls
 * with no typed request take a plain Object instead.
 */
package com.jalnelix.campus.shop.vap;

import com.jalnelix.campus.base.vap.SafeApiCallback;
import com.jalnelix.campus.shop.vap.model.request.CreateShopRequest;
import com.jalnelix.campus.shop.vap.model.request.GetCollegesByCityRequest;
import com.jalnelix.campus.shop.vap.model.request.SetArrivePayRequest;
import com.jalnelix.campus.shop.vap.model.request.SetDefaultPayRequest;
import com.jalnelix.campus.shop.vap.model.request.SetDeliveryPriceRequest;
import com.jalnelix.campus.shop.vap.model.request.SetDirectAccountRequest;
import com.jalnelix.campus.shop.vap.model.request.SetFreeDeliveryPriceRequest;
import com.jalnelix.campus.shop.vap.model.request.SetShopAddressRequest;
import com.jalnelix.campus.shop.vap.model.request.SetShopLogoRequest;
import com.jalnelix.campus.shop.vap.model.request.SetShopNameRequest;
import com.jalnelix.campus.shop.vap.model.request.SetShopNoticeRequest;
import com.jalnelix.campus.shop.vap.model.request.SetStartDeliveryPriceRequest;
import com.jalnelix.campus.shop.vap.model.response.GetAllCityResponse;
import com.jalnelix.campus.shop.vap.model.response.GetApplyStatusResponse;
import com.jalnelix.campus.shop.vap.model.response.GetCollegesByCityResponse;
import com.jalnelix.campus.shop.vap.model.response.GetShopCodeResponse;
import com.jalnelix.campus.shop.vap.model.response.GetShopInfoResponse;
import com.jalnelix.vap.android.Api;

/**
 * 店铺API
 *
 */
public interface ShopApi {
	/**
	 * Interface fields are implicitly public static final, so there is exactly one LOCK object,
	 * shared by all code that refers to ShopApi.LOCK; nothing in this interface locks on it.
	 */
	Object LOCK = new Object();

	/**
	 * Sends the shop name and logo from CreateShopRequest; the Boolean in the callback is the only
	 * result, and no shop data comes back.
	 */
	@Api(name = "shop.createShop", version = "1.0", scope = "campusserver")
	void createShop(CreateShopRequest request, SafeApiCallback<Boolean> callback);

	/**
	 * Sends one city string; the answer lists college names as plain strings, so a city with three
	 * colleges yields a three-element list.
	 */
	@Api(name = "shop.getCollegesByCity", version = "1.0", scope = "campusserver")
	void getCollegesByCity(GetCollegesByCityRequest request, SafeApiCallback<GetCollegesByCityResponse> callback);

	/**
	 * setArrivePay, setDefaultPay and setDirectAccount each send one primitive boolean, so a
	 * request built without setting it sends false.
	 */
	@Api(name = "shop.setArrivePay", version = "1.0", scope = "campusserver")
	void setArrivePay(SetArrivePayRequest request, SafeApiCallback<Boolean> callback);

	@Api(name = "shop.setDefaultPay", version = "1.0", scope = "campusserver")
	void setDefaultPay(SetDefaultPayRequest request, SafeApiCallback<Boolean> callback);

	/**
	 * Sends the price as a float, unlike setStartDeliveryPrice, which sends an int; getShopInfo
	 * reads all three prices back as strings.
	 */
	@Api(name = "shop.setDeliveryPrice", version = "1.0", scope = "campusserver")
	void setDeliveryPrice(SetDeliveryPriceRequest request, SafeApiCallback<Boolean> callback);

	@Api(name = "shop.setDirectAccount", version = "1.0", scope = "campusserver")
	void setDirectAccount(SetDirectAccountRequest request, SafeApiCallback<Boolean> callback);

	/**
	 * Works together with delFreeDeliveryPrice, which takes only an untyped Object.
	 */
	@Api(name = "shop.setFreeDeliveryPrice", version = "1.0", scope = "campusserver")
	void setFreeDeliveryPrice(SetFreeDeliveryPriceRequest request, SafeApiCallback<Boolean> callback);

	/**
	 * Sends all six address strings at once, coordinates included as text; submitApplyInfo takes
	 * the same request type.
	 */
	@Api(name = "shop.setShopAddress", version = "1.0", scope = "campusserver")
	void setShopAddress(SetShopAddressRequest request, SafeApiCallback<Boolean> callback);

	@Api(name = "shop.setShopLogo", version = "1.0", scope = "campusserver")
	void setShopLogo(SetShopLogoRequest request, SafeApiCallback<Boolean> callback);

	/**
	 * Name, logo and notice are each changed through their own one-field request rather than one
	 * combined update.
	 */
	@Api(name = "shop.setShopName", version = "1.0", scope = "campusserver")
	void setShopName(SetShopNameRequest request, SafeApiCallback<Boolean> callback);

	@Api(name = "shop.setShopNotice", version = "1.0", scope = "campusserver")
	void setShopNotice(SetShopNoticeRequest request, SafeApiCallback<Boolean> callback);

	@Api(name = "shop.setStartDeliveryPrice", version = "1.0", scope = "campusserver")
	void setStartDeliveryPrice(SetStartDeliveryPriceRequest request, SafeApiCallback<Boolean> callback);

	/**
	 * Takes an untyped Object; the response bundles the values the setters above write, such as
	 * name, logo, notice, pay flags and delivery prices.
	 */
	@Api(name = "shop.getShopInfo", version = "1.0", scope = "campusserver")
	void getShopInfo(Object object, SafeApiCallback<GetShopInfoResponse> callback);
     
     //立即申请
    @Api(name = "shop.submitApplyInfo", version = "1.0", scope = "campusserver")
    void submitApplyInfo(SetShopAddressRequest request, SafeApiCallback<Boolean> callback);
    
     //获取所有的城市
     @Api(name = "shop.getAllCity", version = "1.0", scope = "campusserver")
     void getAllCity(Object object, SafeApiCallback<GetAllCityResponse> callback);

    // 获取商店码
    @Api(name = "shop.getShopCode", version = "1.0", scope = "campusserver")
    void getShopCode(Object object, SafeApiCallback<GetShopCodeResponse> callback);

    //删除满额免运费
    @Api(name = "shop.delFreeDeliveryPrice", version = "1.0", scope = "campusserver")
    void delFreeDeliveryPrice(Object object, SafeApiCallback<Boolean> callback);

    //获取商店申请信息的状态
    @Api(name = "shop.getApplyStatus", version = "1.0", scope = "campusserver")
    void getApplyStatus(Object object, SafeApiCallback<GetApplyStatusResponse> callback);

    //开店
    @Api(name = "shop.openCampusShop", version = "1.0", scope = "campusserver")
    void openCampusShop(Object object, SafeApiCallback<Boolean> callback);
}
