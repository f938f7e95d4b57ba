/*
 * Drives the StaffAuth plugin with console lines passed to Server.handle and asserts on what the
 * server prints, where a player effect reads "name what: value" and a blocked event reads "name
 * action: cancelled". start() runs before every test. It clears PreLogin's static logged and ips
 * collections so no login carries over into the next test, then loads the plugin on a new server
 * over a fresh temporary folder. run() empties the captured output first, so each call returns
 * only its own lines. Time passes only through "wait" lines, at 20 ticks a second.
 */
package me.sender.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.sender.auth.prelogin.PreLogin;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test runs StaffAuth on the stand-in server, as its console would, and reads what comes back. */
class StaffAuthTest {
	@TempDir
	Path dir;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void start() throws Exception {
		PreLogin.logged.clear();
		PreLogin.ips.clear();
		// Each new Server takes over Bukkit.getServer(), so an earlier test's listeners and
		// scheduled tasks no longer get any events or ticks.
		server = new Server(dir.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
		server.load();
	}

	/** What the server prints for these console lines. */
	private String run(String... lines) {
		output.reset();
		for (String line : lines)
			server.handle(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	private String config() throws IOException {
		return Files.readString(dir.resolve("plugins/StaffAuth/config.yml"));
	}

	private void editConfig(String regex, String replacement) throws IOException {
		// The first argument is a regex, and the replacement treats $ and backslash specially, so
		// literal ones there must be escaped.
		Files.writeString(dir.resolve("plugins/StaffAuth/config.yml"), config().replaceAll(regex, replacement));
	}

	@Test
	void enableWritesTheDefaultsAndKeepsTheFilesValues() throws Exception {
		// The first enable writes the defaults into a file that did not exist before.
		assertTrue(config().contains("code: changethis\n") && config().contains("kick-after: 30\n"));
		assertTrue(config().contains("    kick-reason: '&cAuthentication time expired.'\n"));
		editConfig("code: changethis", "code: secret");
		// A second start() enables the plugin on a new server over the same folder, which must
		// keep code: secret rather than write the default back.
		start();
		assertTrue(config().contains("code: secret\n") && config().contains("kick-after: 30\n"));
	}

	@Test
	void staffWhoJoinAreLockedAndToldToAuthenticate() {
		String joined = run("join alice 1.2.3.4 op", "join bob 1.2.3.5 staff.auth", "join carl 1.2.3.6");
		// An op is put in spectator mode and then given flight, in that order.
		assertTrue(joined.contains("alice gamemode: SPECTATOR\nalice allow-flight: true\nalice flying: true\n"));
		assertTrue(joined.contains("bob gamemode: SPECTATOR\n"));
		// wait 0.2 is 4 ticks and prints nothing; the next wait 0.05 is the fifth tick after the
		// joins, when the reminder first shows.
		assertEquals("", run("wait 0.2"));
		String fifthTick = run("wait 0.05");
		assertTrue(fifthTick.contains("alice title: [StaffAuth] [You must authenticate yourself using /auth command.]"));
		assertTrue(fifthTick.contains("bob message: StaffAuth ● You must authenticate yourself using /auth command."));
		// (?s) lets .* cross line ends, so this fails on any line "carl word: " anywhere: a player
		// with neither op nor staff.auth gets no effect.
		assertFalse((joined + fifthTick).matches("(?s).*carl [a-z-]+: .*"));
	}

	@Test
	void everythingButAuthAndStaffauthIsBlockedBeforeAuthenticating() throws IOException {
		String[] actions = { "chat alice hi", "break alice", "place alice", "drop alice", "interact alice",
				"chat alice /sessionlogin off" };
		run("join alice 1.2.3.4 op");
		String blocked = run(actions);
		for (String action : List.of("chat", "break", "place", "drop", "interact", "command"))
			assertTrue(blocked.contains("alice " + action + ": cancelled\n"), action);
		assertTrue(blocked.contains("alice title: [StaffAuth] [You must authenticate"));
		assertTrue(config().contains("enabled: true"));
		String allowed = run("chat alice /staffauth", "chat alice /auth changethis");
		assertTrue(allowed.contains("StaffAuth 1.0.6") && allowed.contains("successfully authenticated"));
		// Once alice is authenticated, the same six actions run again and none is cancelled.
		assertFalse((allowed + run(actions)).contains("cancelled"));
	}

	@Test
	void authWithTheCodeGivesCreativeToOpsAndSurvivalToStaff() {
		run("join alice 1.2.3.4 op", "join bob 1.2.3.5 staff.auth");
		String op = run("chat alice /auth changethis");
		assertTrue(op.contains("alice gamemode: CREATIVE\nalice message: StaffAuth ● You've been successfully authenticated."));
		assertTrue(op.contains("alice title: [StaffAuth] [You've been successfully authenticated.]"));
		assertTrue(run("chat bob /auth changethis").contains("bob gamemode: SURVIVAL"));
		// Titles are cleared on the 40th tick after authenticating: 1.95 s is 39 ticks with no
		// clearing, and the next 0.05 s is tick 40.
		assertFalse(run("wait 1.95").contains("[] []"));
		assertTrue(run("wait 0.05").contains("alice title: [] []\nbob title: [] []"));
	}

	@Test
	void staffNotAuthenticatedInTimeAreKicked() {
		run("join alice 1.2.3.4 op", "join bob 1.2.3.5 op", "chat bob /auth changethis");
		// 29.95 s is 599 ticks with no kick; the 600th tick kicks alice, who never authenticated,
		// while bob stays.
		assertFalse(run("wait 29.95").contains("kicked"));
		String kicked = run("wait 0.05");
		assertTrue(kicked.contains("alice kicked: Authentication time expired.\nalice left"));
		assertFalse(kicked.contains("bob kicked"));
	}

	@Test
	void sessionLoginLetsStaffBackFromTheSameAddressOnly() {
		// bob authenticates from another address between alice's quit and her return, and her
		// session must survive that.
		run("join alice 1.2.3.4 op", "chat alice /auth changethis", "quit alice", "join bob 5.6.7.8 op", "chat bob /auth changethis");
		String same = run("join alice 1.2.3.4 op", "wait 1");
		assertTrue(same.contains("alice gamemode: CREATIVE\nalice message: StaffAuth ● You've been successfully authenticated due to session."));
		assertFalse(same.contains("must authenticate"));
		// The same name coming from a different address is not let in by session.
		assertTrue(run("quit alice", "join alice 5.6.7.8 op", "wait 1").contains("alice message: StaffAuth ● You must authenticate"));
		run("quit alice", "sessionlogin off");
		String off = run("join alice 1.2.3.4 op", "wait 1");
		// With session login switched off by the console, even the same address must authenticate.
		assertTrue(off.contains("must authenticate") && !off.contains("due to session"));
	}

	@Test
	void quittingEndsTheAuthentication() {
		run("sessionlogin off", "join alice 1.2.3.4 op", "chat alice /auth changethis", "quit alice", "join alice 1.2.3.4 op");
		// Usage comes back instead of the already-authenticated answer, so quitting cleared
		// alice's state while session login was off.
		assertTrue(run("chat alice /auth").contains("alice message: StaffAuth ● Usage: /auth <code>"));
	}

	@Test
	void sessionloginSavesTheSetting() throws IOException {
		assertTrue(run("sessionlogin off").contains("console message: StaffAuth ● Session login with IPCheck switched to off."));
		assertTrue(config().contains("  enabled: false\n"));
		assertTrue(run("sessionlogin on").contains("switched to on"));
		assertTrue(config().contains("  enabled: true\n"));
	}

	@Test
	void authreloadReadsTheEditedConfig() throws IOException {
		editConfig("code: changethis", "code: secret");
		assertTrue(run("authreload").contains("console message: StaffAuth ● Config reloaded! (SessionLogin: on)"));
		run("join alice 1.2.3.4 op");
		assertTrue(run("chat alice /auth secret").contains("successfully authenticated"));
		run("sessionlogin off");
		assertTrue(run("authreload").contains("Config reloaded! (SessionLogin: off)"));
	}

	@Test
	void staffauthListsTheCommandsToAnyone() {
		run("join carl 1.2.3.6");
		String list = run("chat carl /staffauth");
		assertTrue(list.contains("carl message: StaffAuth 1.0.6\ncarl message: * /staffauth\ncarl message: * /auth <code>\n"));
	}

	@Test
	void aDeletedMessageKeyIsWrittenBackWhenAHandlerFailsOnIt() throws IOException {
		// .* stops at the line end, so only the auth-usage line is deleted.
		editConfig("    auth-usage: .*\n", "");
		run("authreload", "join alice 1.2.3.4 op", "chat alice /auth");
		// Once /auth without a code needs the deleted message, the key is written back with its
		// default text.
		assertTrue(config().contains("    auth-usage: '&cUsage: /auth <code>'\n"));
		// The exact output shows that a later join is still handled in full: the join line and the
		// three lock lines, and nothing more.
		assertEquals("bob joined from 1.2.3.5\nbob gamemode: SPECTATOR\nbob allow-flight: true\nbob flying: true\n",
				run("join bob 1.2.3.5 op"));
	}

	@Test
	void authAnswersEachWrongUse() {
		run("join alice 1.2.3.4 op", "join carl 1.2.3.6");
		String wrong = run("chat alice /auth nope");
		assertTrue(wrong.contains("alice title: [StaffAuth] [You used a wrong code.]\nalice message: StaffAuth ● You used a wrong code."));
		assertFalse(wrong.contains("gamemode"));
		String bare = run("chat alice /auth");
		// Before alice authenticates, a bare /auth is answered with usage, and its command event
		// is cancelled too.
		assertTrue(bare.contains("alice message: StaffAuth ● Usage: /auth <code>") && bare.contains("alice command: cancelled"));
		assertTrue(run("chat carl /auth x").contains("carl message: StaffAuth ● You don't need to authenticate yourself!"));
		run("chat alice /auth changethis");
		assertTrue(run("chat alice /auth changethis").contains("alice message: StaffAuth ● You're already authenticated."));
		assertTrue(run("auth changethis").contains("console message: This command isn't executable by console"));
	}

	@Test
	void sessionloginAnswersUsageAndNoPermission() throws IOException {
		run("join carl 1.2.3.6");
		assertTrue(run("sessionlogin").contains("console message: StaffAuth ● Usage: /sessionlogin on/off"));
		assertTrue(run("sessionlogin maybe").contains("Usage: /sessionlogin on/off"));
		assertTrue(run("chat carl /sessionlogin off").contains("carl message: StaffAuth ● You haven't staff.auth permission"));
		assertTrue(config().contains("  enabled: true\n"));
	}

	@Test
	void authreloadAnswersAnInvalidSettingAndNoPermission() throws IOException {
		editConfig("enabled: true", "enabled: maybe");
		// A value that is not a boolean makes the reload report an error.
		assertTrue(run("authreload").contains("console message: StaffAuth ● Error while reloading the config! Check in config.yml."));
		run("join carl 1.2.3.6");
		assertTrue(run("chat carl /authreload").contains("carl message: StaffAuth ● You haven't staff.auth permission"));
	}
}
