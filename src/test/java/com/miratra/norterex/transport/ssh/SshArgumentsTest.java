/*
 * Tests how SshArguments.parse turns a Git-style ssh command line into host, port, command and
 * SendEnv names, and when it gives null instead; the messages it logs are collected in logged.
 */
package com.miratra.norterex.transport.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * How the ssh program reads the command line Git gives it.
 */
class SshArgumentsTest {

	/**
	 * Receives each message that parse logs.
	 */
	private final List<String> logged = new ArrayList<>();

	private SshArguments parse(String... args) {
		return SshArguments.parse(args, (Consumer<String>) logged::add);
	}

	@Test
	void readsPortEnvironmentHostAndCommand() {
		// The words after the host are joined with single spaces into the command.
		final SshArguments arguments = parse("-o", "SendEnv=GIT_PROTOCOL", "-p", "2222", "git@example.com", "git-upload-pack", "'repo.git'");
		assertEquals("git@example.com", arguments.host);
		assertEquals("2222", arguments.port);
		assertEquals("git-upload-pack 'repo.git'", arguments.command);
		// the value is taken from the environment when sending
		assertEquals(Collections.singletonMap("GIT_PROTOCOL", null), arguments.sendEnv);
	}

	@Test
	void skipsOptionsItDoesNotKnowAndStopsAtDoubleDash() {
		// A glued -o option it does not know is skipped; after "--" the first word is the host and
		// the rest is the command, even "-p".
		final SshArguments dashed = parse("-oBatchMode=yes", "--", "host", "cmd", "-p");
		assertEquals("host", dashed.host);
		assertEquals("cmd -p", dashed.command);
		assertNull(dashed.port);
	}

	@Test
	void refusesIncompleteOrUnsupportedArguments() {
		// Null for a missing command, for -p without a value, for a separate -o
		// StrictHostKeyChecking=no, and for a trailing -o without a value, because without "--"
		// options are still read after the host.
		assertNull(parse("host"));
		assertNull(parse("host", "-p"));
		assertNull(parse("-o", "StrictHostKeyChecking=no", "host", "cmd"));
		assertNull(parse("host", "cmd", "-o"));
	}

	@Test
	void ignoresEnvironmentWithValue() {
		// A SendEnv value containing "=" is dropped with one logged message.
		final SshArguments arguments = parse("-o", "SendEnv=A = b", "host", "cmd");
		assertEquals(0, arguments.sendEnv.size());
		assertEquals(1, logged.size());
	}
}
