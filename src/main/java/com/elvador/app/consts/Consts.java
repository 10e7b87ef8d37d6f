/*
 * Holds the app's fixed names: the local search database and its table, and the server endpoint
 * URLs. Each URL is WEB followed by a controller in c and an action in a. The interfaceapp ones
 * also carry flag and interface_code, while the HYSmsApp ones pass which SMS to send.
 */
package com.elvador.app.consts;

public class Consts {
	/**
	 * Names of the local database file and of the table that holds search data.
	 */
	public static final String DBBASE = "search.db";
	public static final String DBTABLE = "searchtable";
	//根路径
	public static final String WEB = "http://www.service.example/wx/mobile/index.php?m=default&";
	public static final String MYORDER = WEB+"c=appinterface&a=myorder";//我的订单
	public static final String MYORDERDETAIL = WEB+"c=appinterface&a=myorderdetail";//订单详情
	public static final String MYFRIEND = WEB+"c=appinterface&a=myfriend";//我的好友
	public static final String MYFRIENDDETAIL = WEB+"c=appinterface&a=myfrienddetail";//好友详情
	public static final String SUBMITREGISTER = WEB+"c=appinterface&a=register";//提交用户注册
	public static final String SUBMITFORGET = WEB+"c=appinterface&a=forgetpassword";	//提交忘记更改密码
	public static final String SUBMITNEWPASSWORD = WEB+"c=appinterface&a=wangjipassword";//提交新密码
	
	//发送验证短信
	public static final String HUOQUREGISTERCODE = WEB+"c=HYSmsApp&a=send&flag=register";//获取注册短信认证码
	public static final String HUOQUFORGETCODE = WEB+"c=HYSmsApp&a=send&flag=forget";//获取忘记短信认证码
	public static final String HUOQUCARDPASSWORD = WEB+"c=HYSmsApp&a=sendCardPasswordApp";//获取卡密短信认证码
	public static final String LOGIN = WEB+"c=appinterface&a=login";//登陆
	public static final String QUERYBALANCE = WEB+"c=interfaceapp&a=cardQuery&flag=1&interface_code=YOUR_INTERFACE_CODE";//查询余额
	public static final String CONFIRMPERSONDATA = WEB+"c=appinterface&a=personinfoupdate";//确认修改个人信息
	/**
	 * Query counterpart of CONFIRMPERSONDATA, using the same controller with action
	 * personinfoquery.
	 */
	public static final String QUERYPERSON = WEB+"c=appinterface&a=personinfoquery";
	public static final String CONFIRMLOGINPASSWORDUPDATE = WEB+"c=appinterface&a=loginpasswordupdate";//确认修改登录密码
	public static final String CONFIRMCARDPASSWORDUPDATE = WEB+"c=interfaceapp&a=modifyPassword&flag=1&interface_code=YOUR_INTERFACE_CODE";//确认修改卡密
	public static final String AUTHCODE = WEB+"c=interfaceapp&a=bandHuiRequest&flag=1&interface_code=YOUR_INTERFACE_CODE";//初步绑卡
	public static final String BANKCARDCONFIRM =WEB+"c=interfaceapp&a=bandHuiConfirm&flag=1&interface_code=YOUR_INTERFACE_CODE";//确认绑卡随机码
	public static final String ONLINESERVICE = WEB+"c=appinterface&a=serviceupdate";//在线客服问题上传
	public static final String PAYCODEMANAGER = WEB+"c=appinterface&a=paykeymanager";
	public static final String TRANSFER = WEB+"c=interfaceapp&a=huiPayHui&flag=2&interface_code=YOUR_INTERFACE_CODE";//转账
	public static final String AKEYJIEBANG = WEB+"c=interfaceapp&a=unbandHui&flag=1&interface_code=YOUR_INTERFACE_CODE";//一键解绑
	public static final String AKEYOPENCARD = WEB+"c=interfaceapp&a=newCard&flag=1&interface_code=YOUR_INTERFACE_CODE";//一键开卡
	/**
	 * Uses flag 3, unlike the flag 1 or 2 of the other interfaceapp URLs; all of them share the
	 * same interface_code value.
	 */
	public static final String PAYCODESURE = WEB+"c=interfaceapp&a=userPayToUser&flag=3&interface_code=YOUR_INTERFACE_CODE";
}
