/*
 * Carries a server failure as a message, a code and a more specific code, built from an HTTP error
 * body, parsed JSON, plain text or explicit values. Text bodies are tried as JSON first. For
 * objects, the message comes from "error" or else "message", and the code comes from a numeric
 * message or else a "code" field.
 */
package com.jalbevio.commons.server;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.math.NumberUtils;

public class ServerError extends Throwable {
	private String message;
	private int code;
	private int specificCode;

	public ServerError(ResponseBody errorBody) {
		if (errorBody != null) {
			try {
				setup(errorBody.string());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			setup("Unknown error!");
		}
	}

	private void setup(JsonValue json) {
		if (json != null) {
			if (json.isString()) message = json.asString();
			else {
				message = json.getString("error", null);
				if (message == null) message = json.getString("message", "");
				else if (message.contains("{")) {
					try {
						setup(new JsonReader().parse(message));
						return;
					} catch (Exception e) { }
				}
				// For {"message":"Not found","code":"12"} the message is not numeric, so code and
				// specificCode both become 12.
				try {
					code = Integer.parseInt(message);
				} catch (NumberFormatException e) {
					JsonValue jcode = json.get("code");
					if (jcode != null) {
						if (jcode.isString()) code = NumberUtils.toInt(jcode.asString());
						else code = json.getInt("code", 0);
					}
				}
				specificCode = code;
			}
		} else {
			message = "";
			code = 0;
		}
	}

	private void setup(String message) {
		try {
			setup(new JsonReader().parse(message));
		} catch (Exception e) {
			this.message = message;
			try {
				this.specificCode = this.code = Integer.parseInt(message);
			} catch (NumberFormatException e2) {

			}
		}
	}

	/**
	 * The HTTP status overrides code while specificCode keeps the body's code. Status 400 with a
	 * body code of 17 prints Error: x (Code: 400/17).
	 */
	public ServerError(int code, ResponseBody errorBody) {
		this(errorBody);
		this.code = code;
		if (specificCode == 0) specificCode = code;
	}

	public ServerError(JsonValue json) {
		setup(json);
	}

	public ServerError(String message, int code) {
		this.message = message;
		this.code = code;
		specificCode = code;
	}

	public ServerError(String message) {
		setup(message);
	}

	public int getSpecificCode() {
		return specificCode;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getLocalizedMessage() {
		return message != null ? message : super.getLocalizedMessage();
	}

	@Override
	public String toString() {
		if (specificCode != 0 && specificCode != code) return String.format("Error: %s (Code: %d/%d)", message, code, specificCode);
		else if (code != 0) return String.format("Error: %s (Code: %d)", message, code);
		return "Error: "+message;
	}
}
