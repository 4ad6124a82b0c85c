package standin.im;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Backend;
import standin.Backend.Request;
import standin.Backend.Response;

/**
 * Stand-in for the question robot 小万: the IM account 999996 and its web service on
 * robot.example:8090. A chat to the account (plain text, or the app's robotRequest XML with a
 * question element) is answered by a chat from it, the robot service's askResponse SOAP body
 * holding a robotResponse with the answer's content: the answer of the first robot record of the
 * data whose keyword the question holds, else a request to ask another way. The web service
 * answers the same question (USCService/ask?question=) and the robot's menu
 * (USCService/robotmenu/?userid&t&guid&mdkey&type, signed as the conference middleware's
 * requests are), one entry a line.
 */
public final class Robot implements ImServer.Account {

	public static final int ID = 999996;
	static final String UNKNOWN = "不大明白，要不您换个问法再试试";
	private static final Pattern QUESTION = Pattern.compile("<question>(.*?)</question>", Pattern.DOTALL);

	private final ImServer im;

	private Robot(ImServer im) {
		this.im = im;
	}

	public static Robot install(Backend b, ImServer im) {
		Robot robot = new Robot(im);
		im.addAccount(ID, robot);
		b.route("robot.example", "/USCService/robotmenu", robot::menu);
		b.route("robot.example", "/USCService/ask", r -> Response.bytes("text/xml;charset=UTF-8",
				robot.response(robot.answer(r.param("question"))).getBytes("UTF-8")));
		return robot;
	}

	@Override
	public void onChat(ImServer server, int sender, String text) {
		server.deliver(ID, sender, response(answer(question(text))));
	}

	/** the question of a chat: the robotRequest's question element, or the whole text */
	static String question(String text) {
		Matcher m = QUESTION.matcher(text);
		return (m.find() ? m.group(1) : text).trim();
	}

	String answer(String question) {
		if (question != null) {
			for (Map.Entry<String, String> e : im.data().robotAnswers.entrySet()) {
				if (question.contains(e.getKey())) {
					return e.getValue();
				}
			}
		}
		return UNKNOWN;
	}

	/** the robot service's reply as the app parses it (RobotMessage.parseOtherTag) */
	String response(String answer) {
		String content = answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">"
				+ "<robotResponse><content>" + content + "</content><type>1</type></robotResponse>"
				+ "</ns2:askResponse></soap:Body>";
	}

	private Response menu(Request r) {
		String userid = r.param("userid");
		String t = r.param("t");
		if (userid == null || t == null || !Middleware.md5(userid + t + Middleware.SALT).equals(r.param("mdkey"))) {
			return new Response(403, "text/plain;charset=UTF-8", "签名错误".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return Response.bytes("text/plain;charset=UTF-8",
				String.join("\n", im.data().robotMenu).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
