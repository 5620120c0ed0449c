/*
 * Builds every endpoint URL by appending a path to SERVER_URL. SERVER_URL is fixed once, at class
 * initialization, from the server.url system property, or from the second entry of SERVER_URLS
 * when that property is absent. All endpoint fields are computed from it in static initializers,
 * so reassigning SERVER_URL later changes none of them. To point the app elsewhere, the property
 * must be set before this class is first loaded. URL_UPDATE is the one relative path with no base
 * prepended.
 */
package com.alvenia.wenjiang.constants;

/**
 * 服务器地址
 */
public final class NetURL {
	
	/**
	 * Only index 1 is read by the initializers here. Editing the array after class loading has no
	 * effect on the derived URLs.
	 */
	public static String[] SERVER_URLS = new String[]{
		"http://203.0.113.1:8180/wjnews-api/v1",
		"http://203.0.113.2:8180/wjnews-api/v1"
	};
	/**
	 * Example: with no server.url property, SERVER_URL is SERVER_URLS[1] and USER_DETAIL becomes
	 * that base plus "/user/detail". This declaration must stay above the endpoint fields, because
	 * Java rejects a simple-name read of a static field in an initializer placed before its
	 * declaration.
	 */
	public static String SERVER_URL = System.getProperty("server.url", SERVER_URLS[1]);
	
	/**
	 * 版本更新检查
	 */
	public static String URL_UPDATE  = "android!version.action";

	//----------------------------DEVICE
	/**
	 * 设备注册
	 */
	public static String DEVICE_ADD = SERVER_URL + "/device/add";
	
	//----------------------------USER
	public static String USER_ADD = SERVER_URL + "/user/add";
	/**
	 * 获取用户详细
	 */
	public static String USER_DETAIL = SERVER_URL + "/user/detail";
	/**
	 * These fields are public and non-final, so any code can reassign one of them at run time
	 * without affecting the others.
	 */
	public static String USER_UPDATE = SERVER_URL + "/user/update";
	
	//----------------------------AUTH
	/**
	 * 用户登录
	 */
	public static String AUTH_LOGIN = SERVER_URL + "/auth/login";
	public static String AUTH_PASSWORD = SERVER_URL + "/auth/password";
	/**
	 * Listed in the AUTH group but uses the /user path.
	 */
	public static String USER_SIGNIN = SERVER_URL + "/user/signin";
	public static String AUTH_FORGET= SERVER_URL + "/auth/forget";
	
	//----------------------------MESSAGE BOARD
	public static String MESSAGE_BOARD_ADD = SERVER_URL + "/messageBoard/add";
	public static String MESSAGE_BOARD_LIST = SERVER_URL + "/messageBoard/list";
	
	//----------------------------CONFIG
	/**
	 * 获取基本配置信息
	 */
	public static String CONFIG_LIST = SERVER_URL + "/config/list";
	
	//----------------------------WEATHER
	/**
	 * 获取天气信息
	 */
	public static String WEATHER_WENJIANG = SERVER_URL + "/weather/wenjiang";
	
	//----------------------------CONTENT
	public static String CONTENT_LIST = SERVER_URL + "/content/list";
	/**
	 * This value, with the category and product list, detail and merchant URLs, is copied into
	 * CACHE_URL during initialization. CACHE_URL is final, but its elements can still be replaced.
	 */
	public static String CONTENT_DETAIL = SERVER_URL + "/content/detail";
	
	//----------------------------CATEGORY
	public static String CATEGORY_LIST = SERVER_URL + "/category/list";
	
	//----------------------------JOB
	/**
	 * 获取职位列表
	 */
	public static String JOB_LIST = SERVER_URL + "/job/list";
	/**
	 * 获取职位详细
	 */
	public static String JOB_DETAIL = SERVER_URL + "/job/detail";
	/**
	 * 发送简历
	 */
	public static String RESUME_SEND = SERVER_URL + "/resume/send";
	/**
	 * 添加简历
	 */
	public static String RESUME_ADD = SERVER_URL + "/resume/add";
	/**
	 * 修改简历
	 */
	public static String RESUME_UPDATE = SERVER_URL + "/resume/update";
	/**
	 * 获取简历详情
	 */
	public static String RESUME_DETAIL = SERVER_URL + "/resume/detail";
	
	//----------------------------PRODUCT
	/**
	 * 获取商品列表
	 */
	public static String PRODUCT_LIST = SERVER_URL + "/product/list";
	/**
	 * 获取商品详细
	 */
	public static String PRODUCT_DETAIL = SERVER_URL + "/product/detail";
	/**
	 * 获取商家列表
	 */
	public static String PRODUCT_MERCHANT = SERVER_URL + "/merchant/all";
	
	/**
	 * 获取订单列表
	 */
	public static String ORDER_LIST = SERVER_URL + "/order/list";
	/**
	 * 获取订单详细
	 */
	public static String ORDER_DETAIL = SERVER_URL + "/order/detail";
	/**
	 * 领取优惠券
	 */
	public static String ORDER_COUPON = SERVER_URL + "/order/coupon";
	
	//----------------------------MESSAGE
	/**
	 * 获取站内信列表
	 */
	public static String MESSAGE_LIST = SERVER_URL + "/message/list";
	/**
	 * 获取站内信详细
	 */
	public static String MESSAGE_DETAIL = SERVER_URL + "/message/detail";
	
	//----------------------------WEIBO
	public static String WEIBO_LIST = SERVER_URL + "/weibo/list";
	
	//----------------------------PENALTY
	/**
	 * 查询违章
	 */
	public static String PENALTY_QUERY = SERVER_URL + "/penalty/query";
	
	//----------------------------PAY
	/**
	 * 获取缴费连接
	 */
	public static String PAY_LINK = SERVER_URL + "/pay/link";
	
	/**
	 * 默认缓存列表
	 */
	public static final String []CACHE_URL = {
		CONTENT_LIST,CONTENT_DETAIL,
		CATEGORY_LIST,
		PRODUCT_LIST,PRODUCT_DETAIL,PRODUCT_MERCHANT
	};
}
