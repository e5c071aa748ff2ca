/*
 * Plain stand-in for the Northwind sign-in service (api.northwind.example): it keeps the accounts
 * registered since it started, refuses a second account for an email, and lets in a login that
 * matches one.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

class SignIn implements StandIn.Host {
	private final Map<String, String> passwords = new HashMap<>();

	@Override
	public synchronized StandIn.Response answer(StandIn.Request request) {
		String email = request.get("email"), password = request.get("password");
		switch (request.path) {
			case "/register":
				if (email == null || passwords.containsKey(email)) return result("This email address is already registered");
				passwords.put(email, password);
				return result(null);
			case "/login":
				if (password != null && password.equals(passwords.get(email))) return result(null);
				return result("Incorrect email or password");
		}
		return StandIn.Response.status(404);
	}

	private static StandIn.Response result(String error) {
		return StandIn.Response.text("application/json", error == null ? "{\"success\":1}"
				: "{\"success\":0,\"error_msg\":\"" + error + "\"}");
	}
}
