package Analysis;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

// example/description.xml, worked by hand (task IDs: denoise 0, scale 1, mix 2, beep 3, left 4, right 5)
public class CPATest {
	/**
	 * Resolved against the working directory.
	 */
	private static final String EXAMPLE = "example/description.xml";

	private static String example() throws Exception {
		return Files.readString(Path.of(EXAMPLE));
	}

	private static CPA analyzeExample() throws Exception {
		// go() returns true only when the description is schedulable.
		CPA cpa = new CPA(example());
		assertTrue(cpa.go());
		return cpa;
	}

	private static long w(CPA cpa, int taskID) {
		// List index equals task ID, in the order given in the header comment.
		return cpa.taskList.get(taskID).getGlobalW();
	}

	/**
	 * Collects stdout and stderr in one buffer and restores both in finally, so a failing run
	 * leaves later tests printing normally.
	 */
	private static String printed(Runnable run) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		System.setErr(new PrintStream(buffer, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	@Test
	public void commandLinePrintsWCRTOfEachGraph() {
		String nl = System.lineSeparator();
		// 21 and 43 equal the global W of scale and left asserted below.
		assertEquals("WCRT[0] : 21" + nl + "WCRT[1] : 43" + nl, printed(() -> CPA.main(new String[] { EXAMPLE })));
	}

	@Test
	public void graphMissingItsPeriodIsUnschedulable() {
		// The only subtask's WCET 9 exceeds the period 5.
		CPA cpa = new CPA("<Description><ProcessingElement Name=\"P\" SchedulingMethod=\"SPP\"/>"
				+ "<Graph Name=\"g\" Period=\"5\"><Task Name=\"t\" Priority=\"1\" PE=\"P\">"
				+ "<Subtask Name=\"s\" WCET=\"9\"/></Task></Graph></Description>");
		assertFalse(cpa.go());
		assertEquals(Long.MAX_VALUE, cpa.getWCRT(0));
	}

	@Test
	public void sppCountsHigherPriorityInterferenceWithJitter() throws Exception {
		CPA cpa = analyzeExample();
		// scale: released at denoise's 9, plus its 10 and beep's 2 (other graph, equal priority)
		assertEquals(21, w(cpa, 1));
		// mix: 12 + scale twice (jitter 9 over period 30 within 34) + beep once (own graph, independent, higher)
		assertEquals(34, w(cpa, 2));
		// beep: 2 + scale once; mix has lower priority
		assertEquals(12, w(cpa, 3));
	}

	@Test
	public void fifoWaitsForOtherGraphsAndIndependentSubtasks() throws Exception {
		CPA cpa = analyzeExample();
		// denoise: 4 + left 3 + right 2 of the other graph
		assertEquals(9, w(cpa, 0));
		// left: after mix's 34, 3 + denoise 4 + right 2 (own graph, no shared path)
		assertEquals(43, w(cpa, 4));
	}

	/**
	 * s ends at 1, b on Q at 1 + 10 = 11, so j ends at 12 even though a ends at 2.
	 */
	@Test
	public void joinWaitsForAllItsParents() {
		// j is listed before its parent b and must not start before b's 11
		CPA cpa = new CPA("<Description><ProcessingElement Name=\"P\" SchedulingMethod=\"FIFO\"/>"
				+ "<ProcessingElement Name=\"Q\" SchedulingMethod=\"FIFO\"/><Graph Name=\"g\" Period=\"100\">"
				+ "<Task Name=\"t\" Priority=\"1\" PE=\"P\"><Subtask Name=\"s\" WCET=\"1\"/><Subtask Name=\"a\" WCET=\"1\"/>"
				+ "<Subtask Name=\"j\" WCET=\"1\"/></Task><Task Name=\"u\" Priority=\"1\" PE=\"Q\"><Subtask Name=\"b\" WCET=\"10\"/></Task>"
				+ "<Edge Source=\"s\" Destination=\"a\"/><Edge Source=\"s\" Destination=\"b\"/>"
				+ "<Edge Source=\"a\" Destination=\"j\"/><Edge Source=\"b\" Destination=\"j\"/></Graph></Description>");
		assertTrue(cpa.go());
		assertEquals(12, cpa.getWCRT(0));
	}

	/**
	 * The timeout fails the test instead of hanging if the analysis keeps looping.
	 */
	@Test(timeout = 10000)
	public void analysisErrorsAreNotSchedulable() throws Exception {
		// EDF is a method the analysis reports as an error rather than analyzing.
		CPA edf = new CPA(example().replace("FIFO", "EDF"));
		assertTrue(printed(() -> assertFalse(edf.go())).contains("ERROR occurs"));
		// a1 and b1 each wait for the jitter of the other graph's higher-priority child
		String graph = "<Graph Name=\"g\" Period=\"100\"><Task Name=\"x1\" Priority=\"2\" PE=\"C\"><Subtask Name=\"x1\" WCET=\"3\"/></Task>"
				+ "<Task Name=\"x2\" Priority=\"1\" PE=\"C\"><Subtask Name=\"x2\" WCET=\"3\"/></Task><Edge Source=\"x1\" Destination=\"x2\"/></Graph>";
		CPA waiting = new CPA("<Description><ProcessingElement Name=\"C\" SchedulingMethod=\"SPP\"/>"
				+ graph.replace('x', 'a') + graph.replace('x', 'b') + "</Description>");
		assertTrue(printed(() -> assertFalse(waiting.go())).contains("never become ready"));
	}
}
