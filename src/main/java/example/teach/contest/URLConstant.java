package example.teach.contest;

/**
 * URL统一配置
 */
public final class URLConstant {
	// 服务地址，运行时可用系统属性 teach.service 指定
	public static final String HTTP_BASE = System.getProperty("teach.service", "http://192.168.8.104:8080") + "/Teach_Service/";

	// 登陆
	public static final String HTTP_USER_LAND = HTTP_BASE + "LandServlet";

	// 注册
	public static final String HTTP_USER_ENROLL = HTTP_BASE + "EnrollServlet";

	// 修改用户信息
	public static final String HTTP_USER_UPDATE = "";

	// 判断是否用户名唯一
	public static final String HTTP_USER_NAME_SOLE = HTTP_BASE + "UserSoleServlet";
	
	//签到
	public static final String HTTP_USER_SIGN_IN = HTTP_BASE + "SignInServlet";



}
