package example.teach.contest;

/**
 * URL统一配置
 */
public final class URLConstant {
	// 登陆
	public static final String HTTP_USER_LAND = "http://192.168.8.104:8080/Teach_Service/LandServlet";

	// 注册
	public static final String HTTP_USER_ENROLL = "http://192.168.8.104:8080/Teach_Service/EnrollServlet";

	// 修改用户信息
	public static final String HTTP_USER_UPDATE = "";

	// 判断是否用户名唯一
	public static final String HTTP_USER_NAME_SOLE = "http://192.168.8.104:8080/Teach_Service/UserSoleServlet";
	
	//签到
	public static final String HTTP_USER_SIGN_IN = "http://192.168.8.104:8080/Teach_Service/SignInServlet";



}
