/*
 * Tests the ssh program that Git runs in place of ssh. The program hands the connection request to
 * the application over a local socket, and the application relays the remote command's output back
 * in tagged frames. setUp builds a SmartSshEnvironment whose session handler only records attached
 * uids and detached sessions, so the tests can check when the environment attaches and releases
 * its session. The fetch test plays the application with a loopback ServerSocket and
 * serveUploadPack, which runs git upload-pack locally. The error tests start the ssh program
 * directly through ssh() and check its exit code and output.
 */
package com.miratra.norterex.transport.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.transport.askpass.AskPassTest;

import norterex.BuildInfo2;
import norterex.CancelToken;
import norterex.InstanceServer;
import norterex.LicenseInfo;
import norterex.ListenerHub;
import norterex.ScriptEnvironmentExtension;
import norterex.SessionInfo;
import norterex.SessionSettings;
import norterex.SocketIO;
import norterex.TestRepository;

/**
 * Git runs the ssh program, which passes the connection to the application and relays its output back to Git.
 */
class SmartSshTest {

	@TempDir
	Path temp;

	/**
	 * Holds java.io.tmpdir as it was before setUp redirected it; restore writes it back after each
	 * test.
	 */
	private String oldTmpDir;
	/**
	 * Uids given to attachSession, in call order.
	 */
	private final List<Long> attached = new ArrayList<>();
	/**
	 * Sessions given to detachSession, in call order; the cancel test expects exactly the
	 * environment's own session here.
	 */
	private final List<SshSession> detached = new ArrayList<>();
	private SmartSshEnvironment environment;

	@BeforeEach
	void setUp() {
		// Every temporary file of the test, including those of child processes that read this
		// property, lands in the test's directory.
		oldTmpDir = AskPassTest.redirectTmpDir(temp);
		final LicenseInfo licenseInfo = LicenseInfo.create(BuildInfo2.getInstance().getVersion(), temp.resolve("settings"));
		// startSession is left empty because these tests only look at attach and detach; the
		// connection itself is served by serveUploadPack.
		environment = new SmartSshEnvironment(licenseInfo, new SshSessionHandler() {
			@Override
			public void startSession(long uid, String remoteHost, int remotePort, String remoteUser, String command, Map env, InputStream is, SocketChannel channel) {
			}

			@Override
			public void attachSession(long uid, SshSession session) {
				attached.add(uid);
			}

			@Override
			public void detachSession(SshSession session) {
				detached.add(session);
			}
		}, new SessionInfo(), new SessionSettings(), null);
	}

	@AfterEach
	void restore() {
		System.setProperty("java.io.tmpdir", oldTmpDir);
	}

	@Test
	void gitFetchesThroughTheApplicationsConnection() throws Exception {
		final TestRepository repository = TestRepository.create(Files.createDirectory(temp.resolve("repo")));
		final String commit = repository.write("a.txt", "a").commit("first");
		// By this point exactly one session has been attached, under the environment's own id.
		assertEquals(List.of(environment.getId()), attached);

		// Stands in for the application; port 0 picks a free port, and the backlog of 1 is enough
		// because only one connection is expected.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final Map<String, String> env = new HashMap<>();
			environment.fillEnvironment(env);
			env.put(ScriptEnvironmentExtension.PORT_ENV, String.valueOf(server.getLocalPort()));
			env.put(ScriptEnvironmentExtension.CLASSPATH_ENV, AskPassTest.classPath());
			// Serves the one connection on another thread while this thread waits for Git; the
			// future yields the header lines that were read.
			final CompletableFuture<List<String>> request = CompletableFuture.supplyAsync(() -> serveUploadPack(server));

			final ProcessBuilder builder = new ProcessBuilder(TestRepository.GIT.toString(), "ls-remote",
					"ssh://git@localhost:2222" + repository.getRoot().toUri().getPath());
			builder.environment().putAll(env);
			// HOME and GIT_CONFIG_NOSYSTEM keep the user's and the system's Git settings out of
			// the child Git.
			builder.environment().put("HOME", temp.toString());
			builder.environment().put("GIT_CONFIG_NOSYSTEM", "1");
			final AskPassTest.Result result = AskPassTest.finish(builder.redirectErrorStream(true).start());
			final String output = result.output();
			assertEquals(0, result.code(), output);
			// ls-remote prints one "<commit>\t<ref>" line per ref, so the new commit must appear
			// on refs/heads/main.
			assertTrue(output.contains(commit + "\trefs/heads/main"), output);

			// host, port, user, command, environment count ..., the id of the session
			final List<String> lines = request.get(10, TimeUnit.SECONDS);
			// The header starts with "ssh", then host, port and user exactly as they were in the
			// URL.
			assertEquals(List.of("ssh", "localhost", "2222", "git"), lines.subList(0, 4));
			assertTrue(lines.get(4).startsWith("git-upload-pack '"), lines.toString());
			// The last header line is the session id, which must equal the environment's id.
			assertEquals(String.valueOf(environment.getId()), lines.getLast());
		}
	}

	@Test
	void cancellingTheGitCommandEndsTheSession() {
		// The wrapped token always answers true, so the wrapper must report the cancellation as
		// well.
		final CancelToken token = environment.wrapCancelToken(new CancelToken() {
			@Override
			public boolean isCancelled() {
				return true;
			}

			@Override
			public void setIdle(boolean idle) {
			}
		});
		assertTrue(token.isCancelled());
		assertFalse(environment.isInUse());
		// Finishing after the cancellation hands the environment's session to detachSession
		// exactly once.
		environment.onFinished(null);
		assertEquals(List.of(environment.sshSession), detached);
	}

	@Test
	void reportsWhatItCannotProcess() throws Exception {
		// Each of these calls passes port 1; the checks look only at the messages the program
		// gives about its arguments.
		final AskPassTest.Result badPort = ssh(1, "-p", "x22", "git@localhost", "git-upload-pack 'a'");
		assertEquals(255, badPort.code());
		assertTrue(badPort.output().contains("The port-part of the URL 'x22' can't be processed."), badPort.output());

		// "git@" has a user but an empty host.
		final AskPassTest.Result noHost = ssh(1, "git@", "git-upload-pack 'a'");
		assertTrue(noHost.output().contains("Seems like the hostname is missing?"), noHost.output());

		// Only a host is given and no command to run.
		final AskPassTest.Result noCommand = ssh(1, "git@localhost");
		assertTrue(noCommand.output().contains("invoked with unexpected arguments"), noCommand.output());
	}

	@Test
	void failsWhenTheApplicationIsNotReachable() throws Exception {
		final int closedPort;
		// Binds a free port and closes it again, so nothing listens on closedPort.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		final AskPassTest.Result result = ssh(closedPort, "git@localhost", "git-upload-pack 'a'");
		// With no application reachable the program exits with 255.
		assertEquals(255, result.code(), result.output());
		// nothing but Git's protocol goes to Git
		assertEquals("", result.output());
	}

	@Test
	void theApplicationReportsAConnectionItCannotOpen() throws Exception {
		final ListenerHub server = InstanceServer.startServer(LicenseInfo.create(BuildInfo2.getInstance().getVersion(), temp.resolve("app")), Runnable::run);
		final SshSessionManager manager = new SshSessionManager();
		server.addListener(manager);
		// The session is attached under uid 5, which is the norterex_intern_sshId that ssh()
		// passes to the program.
		manager.attachSession(5, SshSupport.createSession(new SessionSettings(), new SessionInfo(), null));
		final int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		// The program reaches the application, which then tries the closed port given with -p and
		// reports the refusal back as Git-style "fatal: " output.
		final AskPassTest.Result result = ssh(server.getPort(), "-p", String.valueOf(closedPort), "git@localhost", "git-upload-pack 'a'");
		assertEquals(255, result.code(), result.output());
		assertTrue(result.output().startsWith("fatal: ") && result.output().contains("Connection refused"), result.output());
	}

	/**
	 * Runs SgSshMain in its own JVM with the given arguments; PORT_ENV names the application's
	 * port and the session id is always 5.
	 */
	private static AskPassTest.Result ssh(int port, String... args) throws Exception {
		final ProcessBuilder builder = AskPassTest.javaCommand(SgSshMain.class, args);
		builder.environment().put(ScriptEnvironmentExtension.PORT_ENV, String.valueOf(port));
		builder.environment().put("norterex_intern_sshId", "5");
		final Process process = builder.redirectErrorStream(true).start();
		// Closes stdin at once so that the program sees the end of input instead of waiting for
		// Git's data.
		process.getOutputStream().close();
		return AskPassTest.finish(process);
	}

	/**
	 * Plays the application's side: reads the connection request, runs git-upload-pack locally and relays it.
	 */
	private static List<String> serveUploadPack(ServerSocket server) {
		// Accepts only one connection; closing the socket on return ends the stream to the ssh
		// program.
		try (Socket socket = server.accept()) {
			final InputStream in = socket.getInputStream();
			// The header is "ssh", host, port, user, command, then a count of environment entries,
			// that many "NAME = value" lines, and the session id.
			final List<String> lines = new ArrayList<>(List.of(readLine(in), readLine(in), readLine(in), readLine(in), readLine(in)));
			final String count = readLine(in);
			lines.add(count);
			final ProcessBuilder builder = new ProcessBuilder(TestRepository.GIT.toString(), "upload-pack",
					lines.get(4).substring(lines.get(4).indexOf('\'') + 1, lines.get(4).lastIndexOf('\'')));
			for (int i = Integer.parseInt(count); i > 0; i--) {
				final String entry = readLine(in);
				lines.add(entry);
				// Splits at the first " = ", so "NAME = value" sets NAME to "value" for
				// upload-pack.
				builder.environment().put(entry.substring(0, entry.indexOf(" = ")), entry.substring(entry.indexOf(" = ") + 3));
			}
			// The final header line, the session id.
			lines.add(readLine(in));
			// Discards stderr so that only upload-pack's stdout goes back.
			final Process process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// Whatever follows the header is Git's input; copying it into stdin and then closing
			// stdin lets upload-pack see the end of input.
			final Thread input = new Thread(() -> {
				try (var stdin = process.getOutputStream()) {
					SocketIO.copy(in, stdin);
				} catch (IOException ignored) {
				}
			});
			input.start();
			// Each read goes out as one STDOUT tag byte, a 4-byte big-endian length from writeInt,
			// then the bytes; a 512-byte read becomes 1 + 4 + 512 bytes.
			final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			final byte[] buffer = new byte[8192];
			// The loop runs until read returns -1, which happens once upload-pack has closed its
			// stdout.
			for (int n = process.getInputStream().read(buffer); n >= 0; n = process.getInputStream().read(buffer)) {
				out.write(NorteRexToGitRelay.STDOUT);
				out.writeInt(n);
				out.write(buffer, 0, n);
				out.flush();
			}
			// The EXIT tag and the exit code close the stream, after all output has been sent.
			out.write(NorteRexToGitRelay.EXIT);
			out.writeInt(process.waitFor());
			out.flush();
			return lines;
		} catch (IOException | InterruptedException e) {
			// supplyAsync cannot throw checked exceptions, so a failure completes the future
			// exceptionally and request.get rethrows it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads one byte at a time so that nothing past the newline is consumed; those bytes belong to
	 * upload-pack. At end of stream it returns what has been read so far, possibly "".
	 */
	private static String readLine(InputStream in) throws IOException {
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			line.write(b);
		}
		return line.toString(StandardCharsets.UTF_8);
	}
}
