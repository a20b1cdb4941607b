/*
 * Sends every backend request the app makes through one shared asynchronous HTTP client, with each
 * response going to the callback the caller passes in. Most public methods put their endpoint's
 * fields into the static params object and hand it to a private _get, _post or _put helper. That
 * helper adds the logged-in user id, the device uuid (reloaded whenever it is still empty) and a
 * newly generated auth_key, then dispatches the request. Delete calls instead build a query string
 * by hand with the same common fields and pass it to _delete, which sends no parameter object. The
 * params field and the cached uuid are static state that these methods rewrite on each call.
 */
package com.elrovo.api;

import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elrovo.artist.bean.UserInfo;
import com.elrovo.base.YKApplication;
import com.elrovo.constance.YKConstance;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;

/**
 * Holds only static members, so callers use the methods directly and pass a RequestCallback to
 * receive each response.
 */
public class YKRequesetApi {

	/**
	 * Public log tag; the log calls in this class pass the same text as a literal instead of
	 * referring to this constant.
	 */
	public static final String TAG = "YKRequesetClient";
	/**
	 * Single client for every request here, including raw file downloads; it is created once in
	 * the static initializer and not reassigned anywhere else.
	 */
	private static AsyncHttpClient mClient;
	/**
	 * Request parameters shared by the whole class. Endpoint methods assign a new object here,
	 * fill it and pass it on, and the field-less _get and _post overloads replace it again, so its
	 * contents only describe the request currently being built.
	 */
	private static RequestParams params;

	/**
	 * Device identifier sent as the uuid field. It starts empty, is loaded during class
	 * initialisation, and is loaded again by any request builder that finds it empty.
	 */
	private static String uuid = "";
	/**
	 * Returns true as soon as one header is a Content-Type whose trimmed value starts, ignoring
	 * case, with the JSON media type. For example "Application/JSON; charset=utf-8" matches and
	 * "text/html" does not; a null array, or a header with a null value, gives false for that
	 * header.
	 */
	public static boolean isJsonResult(Header[] headers) {
		if (headers == null) {
			return false;
		}
		for (Header head : headers) {
			String name = head.getName();
			String value = head.getValue();
			// Only the first 16 characters of the value are compared, so parameters after the
			// media type, such as a charset, do not change the result.
			if ("Content-Type".equalsIgnoreCase(name) && value != null
					&& value.trim().regionMatches(true, 0, "application/json", 0, "application/json".length())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 生成请求校验用的auth_key：用密钥的MD5十六进制串作AES密钥，加密当前时间戳后转为十六进制
	 */
	public static String getSecurityKey() {
		// The key material is this fixed string; it is hashed before use, so its own length does
		// not constrain the AES key size.
		final String securityKey = "AUTH_SECRET_PLACEHOLDER";
		// The bytes of this 16-character ASCII string become the CBC initialisation vector, which
		// for AES must be exactly one 16-byte block.
		final String securityIV = "www.artx.example";
		// Stays empty if any cryptographic step throws, and that empty string is then returned and
		// sent as auth_key.
		String strSecurityKey = "";
		String rawKey = "";
		try {
			// MD5 turns the key string into a 16-byte digest, whatever the string's length.
			MessageDigest MD5 = MessageDigest.getInstance("MD5");
			MD5.update(securityKey.getBytes());
			byte[] raw = MD5.digest();
			StringBuffer buf = new StringBuffer("");
			// Turns each digest byte into two lowercase hex digits. A byte of -1 becomes 255 and
			// prints as "ff"; a byte of 10 prints as "a" and gets a leading zero to give "0a".
			// Sixteen bytes therefore always give 32 characters.
			for (int offset = 0; offset < raw.length; ++offset) {
				int i = raw[offset];
				if (i < 0)
					i += 256;
				// Values below 16 print as a single hex digit, so the extra zero keeps every byte
				// at two characters.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			rawKey = buf.toString();

			// The AES key is the ASCII bytes of the 32-character hex text, not the 16 raw digest
			// bytes, so the key is 32 bytes long and selects AES-256.
			byte[] rawBytes = rawKey.getBytes();
			SecretKeySpec skeySpec = new SecretKeySpec(rawBytes, "AES");

			// CBC with PKCS5 padding pads the plaintext up to a multiple of 16 bytes before
			// encrypting it.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec(securityIV.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			// The plaintext is the current time in milliseconds, written as decimal text. A
			// 13-digit value is padded with three bytes to fill one 16-byte block, so the token
			// comes out as 32 hex characters and differs between calls made at different
			// milliseconds.
			long currDate = System.currentTimeMillis();
			final String date = Long.toString(currDate);
			byte[] encrypted = cipher.doFinal(date.getBytes());
			// Encrypting a padded message always yields at least one block, so bytesToHexString
			// gets a non-empty array here and does not return null.
			strSecurityKey = bytesToHexString(encrypted);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return strSecurityKey;
	}

	/**
	 * Hex-encodes bytes in lowercase, two characters per byte: {0x0F, (byte) 0xA0} gives "0fa0". A
	 * null or empty array returns null, not an empty string.
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF turns the sign-extended byte into the range 0 to 255. For example,
			// (byte) 0xA0 is -96 and becomes 160, which prints as "a0" rather than as a negative
			// value's hex form.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				// Pads single-digit values; appending the int 0 writes the character '0'.
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	static {
		// Runs once, when the class is first used, so every method shares this client and the
		// initial params object.
		mClient = new AsyncHttpClient();
		params = new RequestParams();
		// Reads the device identifier through the application singleton at load time. If it comes
		// back empty, each request builder that sends a uuid tries the load again before sending.
		uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
	}

	/**
	 * Sends a POST that carries only the common fields. It starts from a fresh params object, so
	 * nothing left by an earlier call goes out, and it serves endpoints with no fields of their
	 * own, such as sign-in and invite-code creation.
	 */
	private static void _post(String url, RequestCallback callback) {
		params = new RequestParams();
		// The user id is added only when the app reports a login and user info is present;
		// otherwise the request goes out without a uid.
		if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo() != null) {
			params.put("uid", YKApplication.getInstance().getUserInfo().data.id);
		}
		// Loads the device id again when the earlier load gave an empty value, so one failed read
		// at startup does not leave later requests without a uuid.
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		params.put("uuid", uuid);
		// A new auth_key is generated for every request, because the token encrypts the current
		// time.
		params.put("auth_key", getSecurityKey());
		// Logs the full query, including uuid and auth_key.
		LogUtil.i("YKRequesetClient", "发起POST请求:" + url + "?" + params.toString());
		mClient.post(url, params, callback);
	}

	/**
	 * POST helper for endpoints with their own fields. It adds the logged-in user's id only when
	 * the caller has not already put a uid. Callers can therefore send a different uid, or, as the
	 * login calls do, an empty one that keeps the current user's id out of the request.
	 */
	private static void _post(String url, RequestParams params, RequestCallback callback) {
		if (YKApplication.getInstance().isLogin() && !params.has("uid")) {
			params.put("uid", YKApplication.getInstance().getUserInfo().data.id);
		}
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		// Putting a key again replaces its stored value, so the cached device id is what gets sent
		// even if the caller had put its own uuid.
		params.put("uuid", uuid);
		params.put("auth_key", getSecurityKey());
		// 参数中可能含有密码和令牌，只记录地址
		LogUtil.i("YKRequesetClient", "发起POST请求:" + url);
		mClient.post(url, params, callback);
	}

	/**
	 * GET counterpart of the field-less POST helper: a fresh params object with only uid, uuid and
	 * auth_key, used by lookups that take no arguments.
	 */
	private static void _get(String url, RequestCallback callback) {
		params = new RequestParams();
		if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo() != null) {
			params.put("uid", YKApplication.getInstance().getUserInfo().data.id);
		}
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		params.put("uuid", uuid);
		params.put("auth_key", getSecurityKey());
		LogUtil.i("YKRequesetClient", "发起GET请求:" + url + "?" + params.toString());
		mClient.get(url, params, callback);
	}

	/**
	 * GET helper for endpoints with their own fields. Unlike the POST helper, it puts uid whenever
	 * a user is logged in, replacing any uid the caller set; that is why lookups about another
	 * user pass that user's id as vuid instead.
	 */
	private static void _get(String url, RequestParams params, RequestCallback callback) {
		if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo() != null) {
			params.put("uid", YKApplication.getInstance().getUserInfo().data.id);
		}
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		params.put("uuid", uuid);
		params.put("auth_key", getSecurityKey());
		// Logs the complete query string, including auth_key.
		LogUtil.i("YKRequesetClient", "发起GET请求:" + url + "?" + params.toString());
		mClient.get(url, params, callback);
	}

	/**
	 * PUT helper with the same uid rule as the GET helper. When a user is logged in, that user's
	 * id overwrites the caller's uid, so the uid passed to compaleUserInfo is only sent as given
	 * when nobody is logged in.
	 */
	private static void _put(String url, RequestParams params, RequestCallback callback) {
		if (YKApplication.getInstance().isLogin() && YKApplication.getInstance().getUserInfo() != null) {
			params.put("uid", YKApplication.getInstance().getUserInfo().data.id);
		}
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		params.put("uuid", uuid);
		params.put("auth_key", getSecurityKey());
		LogUtil.i("YKRequesetClient", "发起PUT请求:" + url + "?" + params.toString());
		mClient.put(url, params, callback);
	}

	/**
	 * Sends a DELETE with no parameter object. The URL must already contain every query field,
	 * which is why the delete methods build uid, uuid, the target and auth_key into the string
	 * themselves.
	 */
	private static void _delete(String url, RequestCallback callback) {
		// The logged URL includes the uuid and auth_key that the caller appended.
		LogUtil.i("YKRequesetClient", "发起DELETE请求:" + url);
		mClient.delete(url, callback);
	}

	/**
	 * Builds host?uid=...&uuid=...&id=...&auth_key=... and sends it as a DELETE. For an id of 42,
	 * the query ends with &id=42&auth_key= followed by 32 hex characters. Values are concatenated
	 * without percent-encoding, so the id must not contain characters such as & or spaces.
	 */
	private static void _Delete(String host, String id, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(host);
		sb.append("?uid=");
		// The user id is read here without a login check, so this must only be called while user
		// info is loaded.
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(id);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());
		_delete(sb.toString(), callback);
	}

	/**
	 * 上报app启动数据
	 * 
	 * @param uid
	 * @param uuid
	 * @param app_ver
	 * @param os_ver
	 * @param resolution
	 * @param network
	 * @param brand
	 */
	public static void reportAppLaunch(String uid, String uuid, String app_ver, String os_ver, String resolution, String network, String brand, RequestCallback callback) {
		// Builds the launch report and sends it through the POST helper, which adds uuid and
		// auth_key; the type field is fixed at "2".
		params = new RequestParams();
		// The uid field is filled with the device identifier. Because a uid is already present,
		// the POST helper does not add the logged-in user's id.
		params.put("uid", CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance()));
		params.put("type", "2");
		params.put("uuid", uuid);
		params.put("app_ver", app_ver);
		// The OS version comes from the running system's release string.
		params.put("os_ver", Build.VERSION.RELEASE);
		params.put("resolution", resolution);
		params.put("network", network);
		params.put("brand", brand);
		_post(YKConstance.APP_START, params, callback);
	}

	/**
	 * 用户登录
	 * @param user 用户名/手机号/邮件地址
	 * 
	 * @param pwd
	 *            密码，发送前做MD5加密
	 * @param auth_type
	 *            验证方式
	 * @param access_token
	 *            验证码
	 * @param lat
	 *            //纬度
	 * @param lon
	 *            //经度
	 * @param callback
	 */
	public static void userLogin(String user, String pwd, String auth_type, String access_token, String lat, String lon, RequestCallback callback) {
		params = new RequestParams();
		// Lowercases the account name, so "Foo@Mail" is sent as "foo@mail"; null or empty input
		// becomes an empty string.
		user = TextUtils.isEmpty(user) ? "" : user.toLowerCase();
		params.put("user", user);
		// An empty uid makes has("uid") true in the POST helper, so a logged-in user's id is not
		// attached to the login request.
		params.put("uid", "");
		// The password is sent as the MD5 text produced by CommonUtils; autoLogin builds the same
		// request without this step.
		params.put("pwd", CommonUtils.StringUtil.MD5Encode(pwd));
		params.put("auth_type", auth_type);
		params.put("access_token", access_token);
		params.put("lat", lat);
		params.put("lon", lon);
		_post(YKConstance.USER_LOGIN, params, callback);
	}

	/**
	 * 自动登录
	 * @param user 用户名/手机号/邮件地址
	 * 
	 * @param pwd
	 *            密码，按原样发送
	 * @param auth_type
	 *            验证方式
	 * @param access_token
	 *            验证码
	 * @param lat
	 *            //纬度
	 * @param lon
	 *            //经度
	 * @param callback
	 */
	public static void autoLogin(String user, String pwd, String auth_type, String access_token, String lat, String lon, RequestCallback callback) {
		// Same fields, keys and endpoint as userLogin, except that pwd is passed through unchanged
		// instead of being MD5-encoded, so the caller supplies the exact value to send.
		params = new RequestParams();
		user = TextUtils.isEmpty(user) ? "" : user.toLowerCase();
		params.put("user", user);
		params.put("uid", "");
		params.put("pwd", pwd);
		params.put("auth_type", auth_type);
		params.put("access_token", access_token);
		params.put("lat", lat);
		params.put("lon", lon);
		_post(YKConstance.USER_LOGIN, params, callback);
	}

	/**
	 * 用户注册
	 * @param user 用户名/手机号/邮件地址
	 * @param name 称呼
	 * @param pwd  密码
	 * @param lat
	 *            //纬度
	 * @param auth_type
	 *            验证方式
	 * @param lon
	 *            //经度
	 * @param callback
	 */
	public static void doRegedit(String user, String name, String pwd, String lat, String auth_type, String lon, RequestCallback callback) {
		// Mind the argument order: lat comes before auth_type and lon after it, so callers must
		// pass the three values in that order.
		params = new RequestParams();
		// The account name is sent as given here, not lowercased as in the login calls.
		params.put("user", user);
		params.put("name", name);
		// The password is MD5-encoded, as in userLogin.
		params.put("pwd", CommonUtils.StringUtil.MD5Encode(pwd));
		// The avatar is sent empty at registration.
		params.put("avatar", "");
		params.put("auth_type", auth_type);
		params.put("lat", lat);
		params.put("lon", lon);
		_post(YKConstance.USER_REGEDIT, params, callback);
	}

	/**
	 * 取得广场信息
	 * @param callback
	 */
	public static void requestPlazaInfo(RequestCallback callback) {
		// Takes no endpoint fields, so the field-less GET helper sends only uid, uuid and
		// auth_key.
		_get(YKConstance.REQUEST_PLAZA_INFO, callback);
	}

	/**
	 * 请求广场天使列表
	 * 
	 * @param category_id
	 * @param skip
	 *            //跳过数量，用于分页显示
	 * @param limit
	 *            //限制数量，限制当次查询的数量
	 * @param lastid
	 * @param callback
	 */
	public static void requestPlazaListDetail(String category_id, String skip, String limit, String lastid, RequestCallback callback) {
		// Paged query: skip and limit choose the window, and lastid is sent along with them. All
		// four values are passed as strings, exactly as given.
		params = new RequestParams();
		params.put("category_id", category_id);
		params.put("skip", skip);
		params.put("limit", limit);
		params.put("lastid", lastid);
		_get(YKConstance.QUERY_PLACE_LIST, params, callback);
	}

	/**
	 * 添加赞
	 * 
	 * @param artwork_id
	 *            // 天使作品编号
	 * @param callback
	 */
	public static void likePhoto(String artwork_id, RequestCallback callback) {
		// The work id goes under artwork_id here, while likeCommentPhoto sends its id under the
		// plain key id.
		params = new RequestParams();
		params.put("artwork_id", artwork_id);
		_post(YKConstance.LIKE_PHOTO, params, callback);
	}

	/**
	 * 公共点评点赞
	 * @param photoId
	 *            作品id
	 * @param callback
	 */
	public static void likeCommentPhoto(String photoId, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", photoId);
		_post(YKConstance.LIKE_COMMENT_PHOTO, params, callback);
	}

	/**
	 * 创建天使作品 用于上传天使作品
	 * @param cid
	 * @param text
	 *            // 天使作品内容文字
	 * @param pic
	 *            // 天使作品图片地址
	 * @param ratio
	 * @param callback
	 */
	public static void createPhoto(String cid, String text, String pic, String ratio, RequestCallback callback) {
		// pic carries the uploaded image address and ratio its aspect ratio, both as strings; cid
		// is sent under its own name.
		params = new RequestParams();
		params.put("cid", cid);
		params.put("pic", pic);
		params.put("ratio", ratio);
		params.put("text", text);
		_post(YKConstance.CREATE_PHOTO, params, callback);
	}

	/**
	 * 请求广场作品点评列表
	 * @param artwork_id
	 *            作品id
	 * @param skip
	 *            //跳过数量，用于分页显示
	 * @param limit
	 *            //限制数量，限制当次查询的数量
	 * @param callback
	 */
	public static void requestDiscuessList(String artwork_id, String skip, String limit, String lastid, RequestCallback callback) {
		// Same paging fields as requestPlazaListDetail, keyed by artwork_id instead of a category.
		params = new RequestParams();
		params.put("artwork_id", artwork_id);
		params.put("skip", skip);
		params.put("limit", limit);
		params.put("lastid", lastid);
		_get(YKConstance.PLAZA_DISCUESS_LIST, params, callback);
	}

	/**
	 * 发送作品点评
	 * @param uid
	 *            用户id
	 * 
	 * @param artwork_id
	 *            作品id
	 * @param comment
	 *            点评内容
	 * @param r_uid
	 * @param callback
	 */
	public static void sendDiscuess(String uid, String artwork_id, String comment, String r_uid, RequestCallback callback) {
		// The uid argument is kept as given, because the POST helper adds the logged-in id only
		// when uid is absent; r_uid is sent alongside it.
		params = new RequestParams();
		params.put("uid", uid);
		params.put("artwork_id", artwork_id);
		params.put("comment", comment);
		params.put("r_uid", r_uid);
		_post(YKConstance.SEND_DISCUESS, params, callback);
	}

	/**
	 * 完善用户信息
	 * 
	 * @param uid
	 *            用户id
	 * @param name
	 *            称呼
	 * @param avatar
	 *            头像地址
	 * @param gender
	 *            性别
	 * @param role
	 *            用户身份
	 * @param address
	 *            地址
	 * @param studio
	 *            工作室
	 * @param school
	 *            学校
	 * @param mobile
	 *            电话
	 * @param intro
	 *            自我介绍
	 * @param wish
	 *            寄语
	 * @param contact
	 *            联系方式，为null时不提交
	 * @param callback
	 */
	public static void compaleUserInfo(String uid, String name, String avatar, String gender, String role, String address, String studio, String school, String mobile, String intro, String wish, String contact, RequestCallback callback) {
		// name, address, studio, intro and wish are trimmed, and a null value becomes an empty
		// string. avatar, gender, role, school and mobile are passed exactly as given.
		params = new RequestParams();
		params.put("uid", uid);
		params.put("name", name == null ? "" : name.trim());
		params.put("avatar", avatar);
		params.put("gender", gender);
		params.put("role", role);
		params.put("address", address == null ? "" : address.trim());
		params.put("studio", studio == null ? "" : studio.trim());
		params.put("school", school);
		params.put("mobile", mobile);
		params.put("intro", intro == null ? "" : intro.trim());
		params.put("wish", wish == null ? "" : wish.trim());
		if(contact != null)
			params.put("contact", contact);
		// Sent as a PUT, so when a user is logged in the helper replaces the uid above with that
		// user's id.
		_put(YKConstance.COMPLE_USER_INFO, params, callback);
	}

	/**
	 * Uses the same endpoint as compaleUserInfo but sends only uid and mobile.
	 */
	public static void updateMobilePhone(String uid, String mobile, RequestCallback callback) {
		params = new RequestParams();
		params.put("uid", uid);
		params.put("mobile", mobile);
		_put(YKConstance.COMPLE_USER_INFO, params, callback);
	}

	/**
	 * 完善用户信息
	 * 
	 * @param userInfo
	 *            bean
	 * @param callback
	 */
	public static void compaleUserInfo(UserInfo userInfo, RequestCallback callback) {
		// Reads every field from userInfo.data, so userInfo and its data must be non-null.
		// Compared with the other overload, it adds invcode and the t_ fields, and it puts contact
		// without a null check.
		params = new RequestParams();
		params.put("uid", userInfo.data.id);
		params.put("name", userInfo.data.name == null ? "" : userInfo.data.name.trim());
		params.put("avatar", userInfo.data.avatar);
		params.put("gender", userInfo.data.gender);
		params.put("role", userInfo.data.role);
		params.put("address", userInfo.data.address == null ? "" : userInfo.data.address.trim());
		params.put("studio", userInfo.data.studio == null ? "" : userInfo.data.studio.trim());
		params.put("school", userInfo.data.school);
		params.put("mobile", userInfo.data.mobile);
		params.put("invcode", userInfo.data.invcode);
		params.put("t_address", userInfo.data.t_address);
		params.put("t_career", userInfo.data.t_career);
		params.put("t_faculty", userInfo.data.t_faculty);
		params.put("t_item", userInfo.data.t_item);
		params.put("t_object", userInfo.data.t_object);
		params.put("t_outcome", userInfo.data.t_outcome);
		params.put("intro", userInfo.data.intro == null ? "" : userInfo.data.intro.trim());
		params.put("wish", userInfo.data.wish == null ? "" : userInfo.data.wish.trim());
		params.put("contact", userInfo.data.contact);
		_put(YKConstance.COMPLE_USER_INFO, params, callback);
	}
	/**
	 * 设置基本信息
	 * @param uid
	 * @param school 学校
	 * @param obj 辅导对象
	 * @param address 地址
	 * @param t_age 教龄
	 */
	public static void updateBaseInfo(String uid, String school, String obj, String address, String t_age, RequestCallback callback) {
		// Renames two fields: obj is sent as t_object and address as t_address, while t_age keeps
		// its name.
		params = new RequestParams();
		params.put("uid", uid);
		params.put("school", school);
		params.put("t_object", obj);
		params.put("t_age", t_age);
		params.put("t_address", address);
		_put(YKConstance.COMPLE_USER_INFO, params, callback);
	}
	/**
	 * 修改老师介绍
	 * @param uid
	 * @param intro
	 * @param callback
	 */
	public static void updateTeacherDescript(String uid, String intro, RequestCallback callback) {
		// Also PUTs to the user-info endpoint, with only uid and intro, so the helper's uid rule
		// applies here too.
		params = new RequestParams();
		params.put("uid", uid);
		params.put("intro", intro);
		_put(YKConstance.COMPLE_USER_INFO, params, callback);
	}

	/**
	 * 收藏
	 * @param uid
	 * @param artwork_id
	 *            作品编号
	 * @param callback
	 */
	public static void collectPhoto(String uid, String artwork_id, RequestCallback callback) {
		// The artwork id is sent under the key id, next to the given uid. The one-argument
		// collectPhoto overload posts to a different endpoint.
		params = new RequestParams();
		params.put("uid", uid);
		params.put("id", artwork_id);
		_post(YKConstance.COLLECT_PHOTO, params, callback);
	}

	/**
	 * 举报点评天使作品
	 * 
	 * @param id
	 *            作品id
	 * @param reason
	 *            举报原因
	 * @param callback
	 *            回调
	 */
	public static void reportPhoto(String id, String reason, RequestCallback callback) {
		// Sends id and reason to the public-comment report endpoint; reportHuatiPhoto below sends
		// the same two fields to another endpoint.
		params = new RequestParams();
		params.put("id", id);
		params.put("reason", reason);
		_post(YKConstance.REPORT_PUBLIC_COMMENT_PHOTO, params, callback);
	}

	/**
	 * 举报话题天使作品
	 * @param id
	 *            话题id
	 * @param reason
	 *            举报原因
	 * @param callback
	 */
	public static void reportHuatiPhoto(String id, String reason, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		params.put("reason", reason);
		_post(YKConstance.REPORT_HUATI_PHOTO, params, callback);
	}

	/**
	 * 查看大图信息
	 * 
	 * @param id
	 * @param callback
	 *            回调，为null时使用默认回调
	 */
	public static void reportReview(String id, RequestCallback callback) {
		// A null callback is replaced by a plain RequestCallback, so the request is still sent
		// when the caller does not handle the response.
		params = new RequestParams();
		params.put("id", id);
		_get(YKConstance.RECEIVER_PHOTO, params, callback == null ? new RequestCallback() : callback);
	}

	/**
	 * Field-less GET: the label list needs only the common fields.
	 */
	public static void requestLableList(RequestCallback callback) {
		_get(YKConstance.REQUEST_PLALA_LABLE, callback);
	}

	/**
	 * 删除广场天使作品
	 * 
	 * @param id
	 *            天使作品id
	 * @param callback
	 */
	public static void deletePhoto(String id, RequestCallback callback) {
		// Same URL layout as _Delete, written inline: uid, uuid, id and a fresh auth_key are
		// appended in that order, and the logged-in user's info must be loaded.
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.DELETE_HUATI_PHOTO);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(id);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/**
	 * Unlike the other methods, the address is written here instead of coming from YKConstance;
	 * the GET helper still appends uid, uuid and auth_key to it.
	 */
	public static void checkVersion(RequestCallback callback) {
		_get("http://www.artx.example/update/android", callback);
	}

	/**
	 * 请求在线教师
	 * @param limit
	 * @param callback
	 */
	public static void requestAskTeacher(String limit, final RequestCallback callback) {
		// Sends limit as its only own field; the common fields are added by the GET helper.
		params = new RequestParams();
		params.put("limit", limit);
		_get(YKConstance.ONLINE_TEACHER, params, callback);
	}

	/**
	 * 其他分组和点评天使作品列表
	 * 
	 * @param skip
	 *            //跳过数量，用于分页显示
	 * @param limit
	 *            / /限制数量，限制当次查询的数量
	 * @param minsc
	 *            最小消耗数量
	 * @param maxsc
	 *            最大消耗数量
	 * @param tag
	 * @param lastid
	 * @param callback
	 *            回调
	 */
	public static void requestCommentPhotoList(String skip, String limit, String minsc, String maxsc, String tag, String lastid, RequestCallback callback) {
		// Adds the common fields itself instead of using the GET helper: uuid first, then uid only
		// when logged in, then auth_key.
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		params.put("lastid", lastid);
		params.put("minsc", minsc);
		params.put("maxsc", maxsc);
		params.put("tag", tag);
		
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		params.put("uuid", uuid);
		
		if (YKApplication.getInstance().isLogin()) {
			params.put("uid", YKApplication.getInstance().getUserInfo().data.id);
		}
		params.put("auth_key", getSecurityKey());
		// Logs the whole query, including auth_key.
		LogUtil.i("YKRequesetClient", "发起GET请求:" + YKConstance.COMMENT_PHOTO_LIST + "?" + params.toString());
		// Calls the client directly, on the same endpoint that queryPhotoList reaches through the
		// GET helper.
		mClient.get(YKConstance.COMMENT_PHOTO_LIST, params, callback);
	}

	/**
	 * 请求广场作品相关获取点评标签
	 * @param callback
	 */
	public static void requestCommentTags(RequestCallback callback) {
		_get(YKConstance.REQUEST_COMMENT_TAGS, callback);
	}

	/**
	 * 创建询作品
	 * @param tag
	 *            点评标签
	 * @param pic
	 *            图片地址
	 * @param desc
	 *            描述
	 * @param ratio
	 *            图片长宽比
	 * @param ybean
	 *            消耗天使币数量
	 * @param invite
	 *            被邀请老师id列表
	 * @param mark
	 * @param callback
	 */
	public static void createRequestCommentPhoto(String tag, String pic, String desc, String ratio, String ybean, String invite, int mark, RequestCallback callback) {
		// The description is sent under text, and mark is converted with String.valueOf, so 1
		// becomes "1"; invite is sent as a single string.
		params = new RequestParams();
		params.put("tag", tag);
		params.put("pic", pic);
		params.put("text", desc);
		params.put("ybean", ybean);
		params.put("invite", invite);
		params.put("mark", String.valueOf(mark));
		params.put("ratio", ratio);
		_post(YKConstance.CREATE_REQUEST_COMMENT_PHOTO, params, callback);
	}

	/**
	 * Takes no user argument, so the only user the request names is the uid the GET helper adds
	 * when someone is logged in.
	 */
	public static void queryMineCommentPhoto(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.MY_COMMENT_PHOTO, params, callback);
	}

	public static void queryCommentPhotoDetail(String id, final RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_get(YKConstance.COMMENT_PHOTO_DETAIL, params, callback);
	}

	/**
	 * Looks up questions for one work, sending the id under id.
	 */
	public static void queryQuestionList(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_get(YKConstance.QUERY_QUESTION_LIST, params, callback);
	}

	/**
	 * The answer id goes under id and the message under text.
	 */
	public static void sendQuestion(String aid, String message, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", aid);
		params.put("text", message);
		_post(YKConstance.SEND_QUESTION, params, callback);
	}

	/**
	 * Inline delete with the same layout as _Delete; the id is appended without encoding.
	 */
	public static void deleteCommentPhoto(String id, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.DELETE_COMMENT_PHOTO);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(id);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/**
	 * The int arguments become decimal strings, so skip 20 and limit 10 are sent as "20" and "10";
	 * t is converted the same way.
	 */
	public static void queryMessageList(int skip, int limit, int t, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", String.valueOf(skip));
		params.put("limit", String.valueOf(limit));
		params.put("t", String.valueOf(t));
		_get(YKConstance.QUERY_MESSAGE_LIST, params, callback);
	}

	/**
	 * Sent as a PUT, so the helper's uid rule applies.
	 */
	public static void readMessage(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_put(YKConstance.READ_MESSAGE, params, callback);
	}

	/**
	 * The user to show is sent as vuid, because the GET helper would overwrite a uid field with
	 * the logged-in user's id.
	 */
	public static void querySelfHomeInfo(String uid, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", uid);
		_get(YKConstance.SELF_INDEX_COUNT, params, callback);
	}

	public static void queryMyPhotoTagList(String uid, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", uid);
		_get(YKConstance.SELF_MY_TAG, params, callback);
	}

	/**
	 * The argument order here is limit then skip, while querySelfHuatiList takes skip then limit;
	 * both are sent as decimal strings.
	 */
	public static void queryPhotoListByTag(String tag, String uid, String lastid, int limit, int skip, RequestCallback callback) {
		params = new RequestParams();
		params.put("tag", tag);
		params.put("vuid", uid);
		params.put("lastid", lastid);
		params.put("limit", String.valueOf(limit));
		params.put("skip", String.valueOf(skip));
		_get(YKConstance.SELF_MY_TAG_PHOTO_LIST, params, callback);
	}

	public static void querySelfHuatiList(String uid, String lastid, int skip, int limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", uid);
		params.put("lastid", lastid);
		params.put("limit", String.valueOf(limit));
		params.put("skip", String.valueOf(skip));
		_get(YKConstance.SELF_HUATI_LIST, params, callback);
	}

	/**
	 * The collection and feedback lists send the same vuid, lastid, limit and skip fields as the
	 * tag photo list, each to its own endpoint.
	 */
	public static void querySelfCollectList(String uid, String lastid, int limit, int skip, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", uid);
		params.put("lastid", lastid);
		params.put("limit", String.valueOf(limit));
		params.put("skip", String.valueOf(skip));
		_get(YKConstance.SELF_COLLECT_LIST, params, callback);
	}

	public static void querySelfFeedbackList(String uid, String lastid, int limit, int skip, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", uid);
		params.put("lastid", lastid);
		params.put("limit", String.valueOf(limit));
		params.put("skip", String.valueOf(skip));
		_get(YKConstance.SELF_FEEDBACK_LIST, params, callback);
	}

	/**
	 * First step of the region lookups: provinces here, then cities by province, areas by city and
	 * schools by area below.
	 */
	public static void queryProvinceList(RequestCallback callback) {
		_get(YKConstance.QUERY_PROVINCE_LIST, callback);
	}

	public static void queryCityListByProvince(String province, RequestCallback callback) {
		params = new RequestParams();
		params.put("province", province);
		_get(YKConstance.QUERY_CITYE_LIST, params, callback);
	}

	public static void queryAreaByCity(String city, RequestCallback callback) {
		params = new RequestParams();
		params.put("city", city);
		_get(YKConstance.QUERY_AREA_LIST, params, callback);
	}

	/**
	 * grade is an int and is sent as its decimal string.
	 */
	public static void querySchoolList(String area, int grade, RequestCallback callback) {
		params = new RequestParams();
		params.put("area", area);
		params.put("grade", String.valueOf(grade));
		_get(YKConstance.QUERY_SCHOOL_LIST, params, callback);
	}

	public static void queryScoreDetail(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_get(YKConstance.SCORE_DETAIL, params, callback);
	}

	/**
	 * Field-less GET; only the common fields are sent.
	 */
	public static void updataNewMessage(RequestCallback callback) {
		_get(YKConstance.QUERY_NEW_MESSAGE, callback);
	}

	/**
	 * Deletes read messages by type. The type goes under t instead of id; otherwise the URL is
	 * built like the other deletes.
	 */
	public static void deleteReadedMessage(String type, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.DELETE_READED_MESSAGE);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&t=");
		sb.append(type);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		String url = sb.toString();

		_delete(url, callback);
	}

	public static void deleteMessage(String id, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.DELETE_MESSAGE);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(id);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		String url = sb.toString();

		_delete(url, callback);
	}

	public static void queryWeekList(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.WEEK_LIST, params, callback);
	}

	/**
	 * Passes all nine filter values as given; the lastId argument is sent under the lowercase key
	 * lastid.
	 */
	public static void querySameProvincePhoto(String skip, String limit, String lastId, String pid, String tag, String lat, String lon, String minsc, String maxsc, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		params.put("lastid", lastId);
		params.put("minsc", minsc);
		params.put("maxsc", maxsc);
		params.put("pid", pid);
		params.put("tag", tag);
		params.put("lat", lat);
		params.put("lon", lon);
		_get(YKConstance.SAME_PROVINCE, params, callback);
	}

	/**
	 * Same endpoint as requestCommentPhotoList, but sent through the GET helper, with location,
	 * province, state and act filters instead of lastid.
	 */
	public static void queryPhotoList(String skip, String limit, String minsc, String maxsc, String tag, String lat, String lon, String pid, String state, String act, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		params.put("minsc", minsc);
		params.put("maxsc", maxsc);
		params.put("tag", tag);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("pid", pid);
		params.put("state", state);
		params.put("act", act);
		_get(YKConstance.COMMENT_PHOTO_LIST, params, callback);
	}

    /**
     * Bypasses the helpers: the file URL is fetched as given, with no uid, uuid or auth_key, and
     * the binary handler receives the raw bytes.
     */
    public static void downloadFile(String fileUrl, BinaryHttpResponseHandler callback) {
        mClient.get(fileUrl, callback);
    }
	
	public static void queryPublishCountLimit(RequestCallback callback) {
		_get(YKConstance.PUBLISH_LIMIT_COUNT, callback);
	}

	/**
	 * 向服务器请求令牌
	 * 
	 * @param bucket
	 *            上传的类型
	 * @param callback
	 */
	public static void requestQiNiuToken(String bucket, RequestCallback callback) {
		// Requests an upload token for the given bucket through the GET helper.
		params = new RequestParams();
		params.put("bucket", bucket);
		_get(YKConstance.REQUEST_QN_TOKEN, params, callback);
	}
	/**
	 * Adds the common fields itself instead of using the POST helper. The uid argument is sent as
	 * given and no logged-in id is read, so user info need not be loaded.
	 */
	public static void bindPushId(String uid, String rid, RequestCallback callback) {
		params = new RequestParams();
		params.put("uid", uid);
		params.put("rid", rid);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		params.put("uuid", uuid);
		params.put("auth_key", getSecurityKey());
		// Logs the whole query, including auth_key.
		LogUtil.i("YKRequesetClient", "发起POST请求:" + YKConstance.BIND_PUSH_ID + "?" + params.toString());
		mClient.post(YKConstance.BIND_PUSH_ID, params, callback);
	}
	
	/**
	 * The search text is sent under the key keys.
	 */
	public static void searchPhoto(String keysWord, String skip, String limit, RequestCallback callback){
		params = new RequestParams();
		params.put("keys", keysWord);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.SEARCH_PHOTO, params, callback);
	}

	public static void queryDiscoverBanner(RequestCallback callback) {
		_get(YKConstance.DISCOVER_AD_BANNER, callback);
	}

	public static void queryPubicAnswerDetail(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_get(YKConstance.PUBLIC_COMMENT_DETAIL, params, callback);
	}

	/**
	 * The state argument is sent under act.
	 */
	public static void acceptAnswer(String id, String state, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		params.put("act", state);
		_put(YKConstance.ACCEPT_ANSWER, params, callback);
	}

	public static void availAnswer(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_put(YKConstance.AVAIL_ANSWER, params, callback);
	}

	/**
	 * Uses short keys: method goes under m, value under val and len under len. askAnswer sends the
	 * same four fields to another endpoint.
	 */
	public static void publishAnswer(String id, String method, String value, String len, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		params.put("m", method);
		params.put("val", value);
		params.put("len", len);
		_post(YKConstance.PUBLISH_ANSWER, params, callback);
	}

	public static void queryAnswerAskList(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_get(YKConstance.ANSWER_ASK_LIST, params, callback);
	}

	public static void askAnswer(String id, String method, String value, String len, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		params.put("m", method);
		params.put("val", value);
		params.put("len", len);
		_post(YKConstance.ASK_ANSWER, params, callback);
	}

	/**
	 * One-argument overload that posts to the public collect endpoint; the two-argument version
	 * also sends a uid.
	 */
	public static void collectPhoto(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_post(YKConstance.PUBLIC_COLLECT_PHOTO, params, callback);
	}

	/** 美术邀约列表 */
	public static void queryWordInviteList(String skip, String limit, RequestCallback callback) {
		// The three invite lists differ only in endpoint; each sends skip and limit as given.
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.WORK_INVITE_LIST, params, callback);
	}

	/** 美术邀约列表( 提问数) */
	public static void queryWordAskList(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.WORK_ASK_LIST, params, callback);
	}

	/** 美术邀约列表( 采纳数) */
	public static void queryWordAcceptList(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.WORK_ACCEPT_LIST, params, callback);
	}

	/** 关注,取消关注 */
	public static void doFollowUser(String fuid, String act, RequestCallback callback) {
		// The same call covers both actions, depending on the act value; the other user's id goes
		// under fuid.
		params = new RequestParams();
		params.put("fuid", fuid);
		params.put("act", act);
		_post(YKConstance.DO_FOLLOW_USER, params, callback);
	}

	/** 我关注的老师 */
	public static void queryFollowedTeacher(String vuid, String skip, String limit, RequestCallback callback) {
		// Same endpoint as queryFollowedUser; the extra t of "1" is the only difference between
		// the two requests.
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("t", "1");
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.MY_FOLLOWED_LIST, params, callback);
	}

	/** 我关注的用户 */
	public static void queryFollowedUser(String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.MY_FOLLOWED_LIST, params, callback);
	}

	/** 关注我的用户 */
	public static void queryFollowedMe(String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.FOLLOW_ME_LIST, params, callback);
	}

	/** 老师个人中心 */
	public static void queryTeacherCenter(String vuid, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		_get(YKConstance.TEACHER_CENTER, params, callback);
	}

	/** 修改老师的个人封面 */
	public static void updateTeacherCover(String m, String k, RequestCallback callback) {
		// Sends the cover fields under the short keys m and k by PUT.
		params = new RequestParams();
		params.put("m", m);
		params.put("k", k);
		_put(YKConstance.UPDATE_COVER, params, callback);
	}

	/** 上传身份证认证 */
	public static void updateIdenity(String key, RequestCallback callback) {
		// The three certificate uploads each send an image key under pic, by PUT to their own
		// endpoints.
		params = new RequestParams();
		params.put("pic", key);
		_put(YKConstance.IDENTITY_CERTIFICTYATE, params, callback);
	}

	/** 上传教育认证 */
	public static void updateEducation(String key, RequestCallback callback) {
		params = new RequestParams();
		params.put("pic", key);
		_put(YKConstance.EDUCATION_CERTIFITYCATE, params, callback);
	}

	/** 上传教学年数证明 */
	public static void updateSeniority(String key, RequestCallback callback) {
		params = new RequestParams();
		params.put("pic", key);
		_put(YKConstance.SENIORITY_CERTIFITYCATE, params, callback);
	}

	/** 获取老师的标签列表 */
	public static void queryTeacherFavList(RequestCallback callback) {
		_get(YKConstance.TEACHER_FAV_LIST, callback);
	}

	/** 获取用户粉丝列表 */
	public static void queryUserFansList(String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.MY_FANS_LIST, params, callback);
	}

	/** 更新擅长标签列表 */
	public static void updataFavList(String tags, RequestCallback callback) {
		// tags is sent as one string, so any list must be joined by the caller.
		params = new RequestParams();
		params.put("tags", tags);
		_put(YKConstance.UPDATA_FAV_LIST, params, callback);
	}

	/** 老师发表作品 */
	public static void updateTeacherPhoto(String pic, String ratio, String text, RequestCallback callback) {
		params = new RequestParams();
		params.put("pic", pic);
		params.put("ratio", ratio);
		params.put("text", text);
		_post(YKConstance.UPDATE_TEACHER_PHOTO, params, callback);
	}

	/** 获取老师发表的内容列表 */
	public static void queryTeacherPhoto(String id, String t, String skip, String limit, RequestCallback callback) {
		// t is sent alongside the id and the paging fields.
		params = new RequestParams();
		params.put("id", id);
		params.put("t", t);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.TEACHER_PHOTO_LIST, params, callback);
	}

	/** 赞老师发表的作品 */
	public static void likeTeacherPhoto(String id, RequestCallback callback) {
		// Liking a teacher's work is a PUT, while likePhoto uses a POST.
		params = new RequestParams();
		params.put("id", id);
		_put(YKConstance.LIKE_TEACHER_PHOTO, params, callback);
	}

	/** 获取老师回复的公共点评 */
	public static void queryTeacherCommentedPhoto(String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.TEACHER_COMMENTED_PHOTO, params, callback);
	}

	/** 获取学生公共点评列表 */
	public static void queryUserPublicCommentPhoto(String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.USER_PUBLIC_COMMENT_PHOTO, params, callback);
	}

	/** 获取学生模考列表 */
	public static void queryUserMockTestPhoto(String tag, String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("tag", tag);
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.USER_MOCK_TEST_PHOTO, params, callback);
	}

	/** 获取学生收藏的模考列表 */
	public static void queryCollectedKaopingPhoto(String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.USER_COLLECT_MOCK_PHOTO, params, callback);
	}

	/** 获取学生收藏的话题列表 */
	public static void queryCollectedHuatiPhoto(String vuid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", vuid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.USER_COLLECT_HUATI_PHOTO, params, callback);
	}

	/** 请求工具箱列表 */
	public static void queryTaskBoxList(RequestCallback callback) {
		_get(YKConstance.TASK_BOX_LIST, callback);
	}

	/** 签到 */
	public static void doSignIn(RequestCallback callback) {
		// Field-less POST: sign-in sends only uid, uuid and auth_key.
		_post(YKConstance.SGIN_IN, callback);
	}

	/** 推荐老师 */
	public static void queryRecommendTeacher(String pid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("pid", pid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.RECOMMEND_TEACHER, params, callback);
	}
	
	/** 粉丝用户排名查询 */
	public static void queryRecommendTeacherByFans(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.RECOMMEND_TEACHER_BY_FANS, params, callback);
	}

	/** 评点数量排名查询 */
	public static void queryRecommendTeacherByComment(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.RECOMMEND_TEACHER_BY_COMMENT, params, callback);
	}
	
	/** 添加邀请码 */
	public static void addInviteCode(String code, RequestCallback callback) {
		params = new RequestParams();
		params.put("code", code);
		_post(YKConstance.ADD_INVITE_CODE, params, callback);
	}
	
	/** 美术资讯列表 */
	public static void queryArtistNews(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.ARTIST_NEWS_LIST, params, callback);
	}
	
	/** 每日学习列表 */
	public static void queryDayStudy(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.DAY_STUDY_LIST, params, callback);
	}
	
	/** 报考指南列表 */
	public static void queryApplyGuide(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.APPLYING_GUIDE_LIST, params, callback);
	}
	
	/** 美术老师列表 */
	public static void queryArtistTeacher(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.ARTIST_TEACHER_LIST, params, callback);
	}
	
	/** 分数查询列表 */
	public static void queryScoreCheck(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.SCORE_CHECK_LIST, params, callback);
	}
	
	/** 优秀画室列表 */
	public static void queryExcellentStudio(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.EXCELLENT_STUDIO_LIST, params, callback);
	}
	
	/** 高分学生列表 */
	public static void queryExcellentStudent(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.EXCELLENT_STUDENT_LIST, params, callback);
	}
	
	/** 所有画室列表 */
	public static void queryAllStudio(String pid, String lat, String lon, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("pid", pid);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.ALL_STUDIO_LIST, params, callback);
	}
	
	/** 举报点评 */
	public static void reportPhotoComment(String commentId, String reportReason, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", commentId);
		params.put("reason", reportReason);
		_post(YKConstance.REPORT_COMMENT_PHOTO, params, callback);
	}
	
	/** 点评报告 */
	public static void queryScoreChart(String cid, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", cid);
		_get(YKConstance.SCORE_CHART_DETAIL, params, callback);
	}
	
	/** 分享报告 */
	public static void notifShareScoreChart(RequestCallback callback) {
		// Field-less POST; only the common fields are sent.
		_post(YKConstance.SHARE_SCORE_CHART, callback);
	}

 	/** 点赞用户列表 */
	public static void queryPhotoZanList(String photoId, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", photoId);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.PHOTO_ZAN_USER_LIST, params, callback);
	}

	/** 分享作品 */
	public static void notifSharePhoto(String photoId, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", photoId);
		_post(YKConstance.SHARE_PHOTO, params, callback);
	}

	/** 生成邀请码 */
	public static void createInviteCode(RequestCallback callback) {
		// Field-less POST; only the common fields are sent.
		_post(YKConstance.INVITE_FRIEND, callback);
	}

	/** 点评详情 */
	public static void queryProductionDetail(String productionId, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", productionId);
		_get(YKConstance.PUBLIC_COMMENT_PHOTO_DETAIL, params, callback);
	}

	/** 话题详情 */
	public static void queryHuatiProductionDetail(String id, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", id);
		_get(YKConstance.HUATI_DETAIL, params, callback);
	}

	/** 查看模考作品 */
	public static void visitMockProduction(String productionId, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", productionId);
		_get(YKConstance.VISIT_MOCK_PRODUCTION, params, callback);
	}

	/** 举报作品 */
	public static void reportTeacherProduction(String productionId, String reason, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", productionId);
		params.put("reason", reason);
		_post(YKConstance.REPORT_TEACHER_PRODUCTION, params, callback);
	}

	/** 查看基本信息接口 */
	public static void queryUserBaseInfo(String userId, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", userId);
		_get(YKConstance.QUERY_BASE_USER_INFO, params, callback);
	}

	/** 添加至黑名单接口 */
	public static void addToBlackList(String uid, RequestCallback callback) {
		// Blocking is a POST with the target under id; removeFromBlackList undoes it with a
		// DELETE.
		params = new RequestParams();
		params.put("id", uid);
		_post(YKConstance.ADD_TO_BLACK_LIST, params, callback);
	}

	/** 移除黑名单接口 */
	public static void removeFromBlackList(String uid, RequestCallback callback) {
		// The target user goes under id, after the current user's own uid.
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.REMOVE_FROM_BLACK_LIST);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(uid);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 查看黑名单列表 */
	public static void queryBlackList(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.QUERY_BLACK_LIST, params, callback);
	}

	/** 添加课程 */
	public static void addCourse(String name, String fee, String num, String time, String obj, String desc, RequestCallback callback) {
		// updateCourse sends these same fields plus id by PUT, and deleteCourse removes a course
		// by DELETE.
		params = new RequestParams();
		params.put("name", name);
		params.put("fee", fee);
		params.put("num", num);
		params.put("time", time);
		params.put("obj", obj);
		params.put("desc", desc);
		_post(YKConstance.ADD_COURSE, params, callback);
	}

	/** 删除课程 */
	public static void deleteCourse(String courseId, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.REMOVE_COURSE);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(courseId);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 修改课程 */
	public static void updateCourse(String courseId, String name, String fee, String num, String time, String obj, String desc, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", courseId);
		params.put("name", name);
		params.put("fee", fee);
		params.put("num", num);
		params.put("time", time);
		params.put("obj", obj);
		params.put("desc", desc);
		_put(YKConstance.UPDATE_COURSE, params, callback);
	}

	/** 购买老师的课程 */
	public static void orderCourse(String courseId, String fuid, String userName, String tel, String address, String desc, RequestCallback callback) {
		// courseId is sent as course, and the buyer's name as name.
		params = new RequestParams();
		params.put("course", courseId);
		params.put("fuid", fuid);
		params.put("name", userName);
		params.put("tel", tel);
		params.put("address", address);
		params.put("desc", desc);
		_post(YKConstance.ORDER_COURSE, params, callback);
	}

	/** 所有购买了老师课程的学生列表 */
	public static void queryOrderCourseList(String courseId, String limit, String skip, RequestCallback callback) {
		params = new RequestParams();
		params.put("course", courseId);
		params.put("limit", limit);
		params.put("skip", skip);
		_get(YKConstance.COURSE_ORDER_USER, params, callback);
	}

	/** 新增书籍 */
	public static void addBook(String name, String key, String fee, String category, String flag, String url, String desc, RequestCallback callback) {
		// The image key goes under pic and flag under level; updateBook sends the same fields plus
		// id by PUT.
		params = new RequestParams();
		params.put("name", name);
		params.put("pic", key);
		params.put("fee", fee);
		params.put("category", category);
		params.put("level", flag);
		params.put("url", url);
		params.put("desc", desc);
		_post(YKConstance.ADD_BOOK, params, callback);
	}

	/** 更新书籍信息 */
	public static void updateBook(String bookId, String name, String key, String fee, String category, String flag, String url, String desc, RequestCallback callback) {
		params = new RequestParams();
		params.put("id", bookId);
		params.put("name", name);
		params.put("pic", key);
		params.put("fee", fee);
		params.put("category", category);
		params.put("level", flag);
		params.put("url", url);
		params.put("desc", desc);
		_put(YKConstance.UPDATE_BOOK, params, callback);
	}

	/** 删除书籍 */
	public static void deleteBook(String bookId, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.REMOVE_BOOK);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(bookId);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 查看老师书籍列表 */
	public static void queryBookList(String uid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", uid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.BOOK_LIST, params, callback);
	}

	/** 查看书籍标签列表 */
	public static void queryBookFlagList(RequestCallback callback) {
		_get(YKConstance.BOOK_FLAG_LIST, callback);
	}

	/** 加入到机构 */
	public static void addInOrgnization(String organizationId, RequestCallback callback) {
		// The organization id is sent under org; exitFromOrgnization uses the same key in its
		// DELETE URL.
		params = new RequestParams();
		params.put("org", organizationId);
		_post(YKConstance.ADD_IN_ORGINAZATION, params, callback);
	}

	/** 从机构退出 */
	public static void exitFromOrgnization(String organizationId, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.EXIT_FROM_ORGINAZATION);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&org=");
		sb.append(organizationId);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 审核机构的邀请 */
	public static void auditOrgnizationInvite(String auditState, String organizationId, RequestCallback callback) {
		// The state is the first argument; it is sent as act, next to org.
		params = new RequestParams();
		params.put("org", organizationId);
		params.put("act", auditState);
		_post(YKConstance.AUDIT_ORINAZATION_INVITE, params, callback);
	}

	/** 机构审核老师的申请 */
	public static void auditTeacherInvite(String auditState, String teacherId, RequestCallback callback) {
		// The teacher id goes under tid.
		params = new RequestParams();
		params.put("tid", teacherId);
		params.put("act", auditState);
		_post(YKConstance.ORG_AUDIT_TEACHER_INVITE, params, callback);
	}

	/** 查看机构首页信息 */
	public static void queryOrgnizationCenter(String organizationId, RequestCallback callback) {
		// The organization id is sent as vuid, the key used when viewing another account.
		params = new RequestParams();
		params.put("vuid", organizationId);
		_get(YKConstance.ORG_CENTER, params, callback);
	}

	/** 发送添加机构老师的邀请 */
	public static void addTeacher( String teacherId, RequestCallback callback) {
		params = new RequestParams();
		params.put("tid", teacherId);
		_post(YKConstance.ORG_ADD_TEACHER, params, callback);
	}

	/** 查看机构老师列表 */
	public static void queryOrgTeacherList(String organizationId, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", organizationId);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.ORG_TEACHER_LIST, params, callback);
	}

	/** 删除机构的老师 */
	public static void deleteOrgTeacher(String teacherId, RequestCallback callback) {
		// The target teacher goes under tid, not id.
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.DELETE_ORG_TEACHER);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&tid=");
		sb.append(teacherId);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 搜索用户接口 */
	public static void searchUser(String key, String itr, String skip, String limit, RequestCallback callback) {
		// key and itr are sent with the paging fields, as given.
		params = new RequestParams();
		params.put("key", key);
		params.put("itr", itr);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.SEARCH_USER, params, callback);
	}

	/** 添加教学环境图片 */
	public static void addTeachEnv(String key, RequestCallback callback) {
		params = new RequestParams();
		params.put("pic", key);
		_post(YKConstance.ADD_TEACH_ENV, params, callback);
	}

	/** 删除教学环境图片 */
	public static void deleteTeachEnv(String key, RequestCallback callback) {
		// The picture key is appended raw under pic, so it must not contain characters that need
		// percent-encoding.
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.DELETE_TEACH_ENV);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&pic=");
		sb.append(key);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 删除老师经历 */
	public static void deleteTeacherHistory(String id, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.DELETE_TEACHER_HISTORY);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&id=");
		sb.append(id);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 添加老师经历 */
	public static void addTeacherHistory(String time, String desc, RequestCallback callback) {
		params = new RequestParams();
		params.put("time", time);
		params.put("desc", desc);
		_post(YKConstance.ADD_TEACHER_HISTORY, params, callback);
	}

	/** 查看教学成果列表 */
	public static void queryTeachResult(String uid, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("vuid", uid);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.TEACH_RESULT_LIST, params, callback);
	}

	/** 添加老师教学成果 */
	public static void addTeachResult(String name, String rank, String year, String college, String pic, RequestCallback callback) {
		params = new RequestParams();
		params.put("name", name);
		params.put("rank", rank);
		params.put("year", year);
		params.put("college", college);
		params.put("pic", pic);
		_post(YKConstance.ADD_TEACH_RESULT, params, callback);
	}

	/** 删除老师教学成果 */
	public static void deleteTeachResult(String resultId, RequestCallback callback) {
		// The only delete here that uses the shared _Delete builder, which puts the result id
		// under id.
		_Delete(YKConstance.DELETE_TEACH_RESULT, resultId, callback);
	}

	/** 更新老师的教学成果 */
	public static void updateTeachResult(String resultId, String name, String rank, String year, String college, String pic, RequestCallback callback) {
		params = new RequestParams();
		params.put("name", name);
		params.put("id", resultId);
		params.put("rank", rank);
		params.put("year", year);
		params.put("college", college);
		params.put("pic", pic);
		_put(YKConstance.UPDATE_TEACH_RESULT, params, callback);
	}

	/** 订阅老师的学生列表 */
	public static void queryOrderStudentList(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.ORDER_STUDENT_LIST, params, callback);
	}

	/** 所有工作室和画室列表 */
	public static void queryALlPlace(RequestCallback callback) {
		_get(YKConstance.ALL_PLACE_LIST, callback);
	}

	/** 热门画室信息 */
	public static void queryHotPlace(String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("limit", limit);
		_get(YKConstance.HOT_PLACE_LIST, params, callback);
	}

	/** 加入画室 */
	public static void addPlace(String id, RequestCallback callback) {
		// The place id is sent under category; exitPlace uses the same key in its DELETE URL.
		params = new RequestParams();
		params.put("category", id);
		_post(YKConstance.ADD_PLACE, params, callback);
	}

	/** 退出画室 */
	public static void exitPlace(String id, RequestCallback callback) {
		StringBuffer sb = new StringBuffer();
		sb.append(YKConstance.REMOVE_PLACE);
		sb.append("?uid=");
		sb.append(YKApplication.getInstance().getUserInfo().data.id);
		if(TextUtils.isEmpty(uuid)) {
			uuid = CommonUtils.PhoneUtil.loadIMEI(YKApplication.getInstance());
		}
		sb.append("&uuid=");
		sb.append(uuid);
		sb.append("&category=");
		sb.append(id);
		sb.append("&auth_key=");
		sb.append(getSecurityKey());

		_delete(sb.toString(), callback);
	}

	/** 查看自己加入的全部画室或工作室 */
	public static void querySelfPlace(RequestCallback callback) {
		_get(YKConstance.SELF_PLACE, callback);
	}

	/** 课程搜索 */
	public static void searchCourse(String key, String pid, String lat, String lon, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("key", key);
		params.put("pid", pid);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.SEARCH_COURSE, params, callback);
	}

	/** 图片类型列表 */
	public static void queryImageTypes(String parent, RequestCallback callback) {
		params = new RequestParams();
		params.put("parent", parent);
		_get(YKConstance.IMAGE_TYPES, params, callback);
	}

	/** 按类型查看图片列表 */
	public static void queryImageList(String category, String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("category", category);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.IMAGE_LIST_BY_TYPE, params, callback);
	}

	/** 发现页入口 banner和入口列表 */
	public static void queryDiscoverHome(RequestCallback callback) {
		_get(YKConstance.DISCOVER_HOME, callback);
	}

	/** 最新美术资讯列表 */
	public static void queryLastNews(String skip, String limit, RequestCallback callback) {
		params = new RequestParams();
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.LAST_ARTIST_NEWS, params, callback);
	}

	/** 加入画室和工作室的用户列表 */
	public static void queryPlaceJoinUsers(String place, String skip, String limit, RequestCallback callback) {
		// The place id is sent as category_id.
		params = new RequestParams();
		params.put("category_id", place);
		params.put("skip", skip);
		params.put("limit", limit);
		_get(YKConstance.PLACE_JOIN_USER_LIST, params, callback);
	}
}
