package signin;

import java.util.UUID;

/**
 * Stand-in for the Facebook and Instagram sign-in, which is not rebuilt here: it signs nobody in
 * and hands back a new access token for the named service, which the stand-in servers in
 * stubs/server accept.
 */
public class SignInStandIn {

	public static String signIn(String service) {
		return service + "-" + UUID.randomUUID().toString();
	}
}
