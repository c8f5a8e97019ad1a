/*
 * Computes worst-case response times (WCRT) for task graphs from a schedule built on an optimized
 * description. init builds the schedule, collects the tasks of each graph's first instance, finds
 * source and sink tasks and enumerates source-to-sink paths. estimate then analyzes tasks in
 * dependency order, with a blocking sum on FIFO processing elements or a fixed-point iteration on
 * SPP ones. Each analyzed task's accumulated response time becomes its children's jitter, which
 * decides when they can be analyzed. The largest accumulated value at the end of any path gives
 * each graph's WCRT, read through getWCRT after go.
 */
package Analysis;

import Data.Description;
import Data.DescriptionOptimizer;
import Data.Graph;

import Schedule.ProcessingElement;
import Schedule.Schedule_2;
import Schedule.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import javax.imageio.IIOException;

public class CPA {
	/**
	 * Result codes of analyzeOnFIFO and analyzeOnSPP; NOT_READY leaves a task in the work list for
	 * a later pass of estimate.
	 */
	private static final int ERROR = -1;
	private static final int NOT_READY = 0;
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;

	private Description desc;
	/**
	 * Cleared when a task exceeds its graph period or the analysis throws; getWCRT then reports
	 * Long.MAX_VALUE.
	 */
	boolean success;
	private Schedule_2 schedule;
	/**
	 * Indexed by graph index and seeded with -1 by initWCRTAndJitter; setWCRT raises each entry to
	 * the largest path-end response time.
	 */
	long[] wcrts;

	/**
	 * Tasks are looked up by ID as an index into this list throughout, so each task's ID must
	 * equal its position here.
	 */
	ArrayList<Task> taskList;
	ArrayList<Integer> taskIDList;
	ArrayList<ArrayList<Integer>> taskIDListInGraph;
	HashMap<Integer, ArrayList<Integer>> sourceTaskIDHash;
	HashMap<Integer, ArrayList<Integer>> sinkTaskIDHash;
	HashMap<Integer, ArrayList<ArrayList<Integer>>> pathHash;// stores task IDs

	
	public static void main(String[] args) {
		// args[0] is handed to Description.load; each graph's ID is then used as an index into the
		// computed WCRT array.
		Description desc = Description.load(args[0]);
		CPA cpa = new CPA(desc);

		if (cpa.go()) {
			for (Graph graph : desc.GraphList) {
				System.out.println("WCRT[" + graph.ID + "] : " + cpa.getWCRT(graph.ID));
			}
		} else {
			System.out.println("It is unschedulable");
		}
	}

	public CPA(Description desc) {
		DescriptionOptimizer descOptimizer = new DescriptionOptimizer(desc);
		this.desc = descOptimizer.get();
	}
	
	public CPA(String docString) {
		Description desc = Description.loadfromInputString(docString);
		DescriptionOptimizer descOptimizer = new DescriptionOptimizer(desc);
		this.desc = descOptimizer.get();
	}

	/**
	 * Each call rebuilds the schedule and all derived tables from desc before estimating, so
	 * results from an earlier call are discarded.
	 */
	public boolean go() {
		init();
		try {
			estimate();
		} catch (IIOException e) {
			System.out.println("ERROR occurs");
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	public void setTaskList() {
		taskList = new ArrayList<Task>();
		taskIDList = new ArrayList<>();
		taskIDListInGraph = new ArrayList<ArrayList<Integer>>();

		int graphCount = schedule.getGraphCount();

		for (int graphIndex = 0; graphIndex < graphCount; graphIndex++) {
			// Only the first instance of each graph is analyzed; its tasks stand for the whole
			// graph.
			Schedule.Graph.Instance instance = schedule.getGraph(graphIndex).instanceList.get(0);
			int taskCount = instance.getTaskCount();
			ArrayList<Integer> tmpList = new ArrayList<>();

			for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
				taskList.add(instance.ownedTaskList[taskIndex]);
				taskIDList.add(instance.ownedTaskList[taskIndex].getID());
				tmpList.add(instance.ownedTaskList[taskIndex].getID());
			}
			taskIDListInGraph.add(tmpList);
		}
	}

	public void initWCRTAndJitter() {
		for (Task task : taskList) {
			// Sources start with zero jitter so they are the first tasks estimate finds ready; a
			// task whose jitter is Integer.MAX_VALUE is treated as not ready.
			if (task.isSource()) {
				task.setJitter(0);
			}
		}
		int graphCount = schedule.getGraphCount();
		wcrts = new long[graphCount];
		for (int graphID = 0; graphID < graphCount; graphID++) {
			wcrts[graphID] = -1;
		}
	}
	
	public void setSourceAndSinkTaskIDs(){
		sourceTaskIDHash = new HashMap<Integer, ArrayList<Integer>>();
		sinkTaskIDHash = new HashMap<Integer, ArrayList<Integer>>();
		
		int graphCount = schedule.getGraphCount();
		
		for (int graphID = 0; graphID < graphCount; graphID++) {
			ArrayList<Integer> tList = taskIDListInGraph.get(graphID);
			ArrayList<Integer> sourceList = new ArrayList<>();
			ArrayList<Integer> sinkList = new ArrayList<>();
			for (Integer id : tList) {
				// Task IDs index taskList directly; a task that is both source and sink appears in
				// both lists.
				if (taskList.get(id).isSource()) {
					sourceList.add(id);
				}
				if (taskList.get(id).isSink()) {
					sinkList.add(id);
				}
			}
			sourceTaskIDHash.put(graphID, sourceList);
			sinkTaskIDHash.put(graphID, sinkList);
		}
	}
	
	public void setAllPaths() {
		int graphCount = schedule.getGraphCount();
		pathHash = new HashMap<>();
		
		for(int graphID = 0;graphID<graphCount;graphID++){
			ArrayList<ArrayList<Integer>> taskPaths = new ArrayList<>();
			ArrayList<Integer> sourceTaskIDs = sourceTaskIDHash.get(graphID);
			ArrayList<Integer> sinkTaskIDs = sinkTaskIDHash.get(graphID);
			ArrayList<Integer> tListInGraph = taskIDListInGraph.get(graphID);
			
			boolean[] visited = new boolean[tListInGraph.size()];
			Queue<ArrayList<Integer>> queue = new LinkedList<ArrayList<Integer>>();
			
			for(int i=0;i<tListInGraph.size();i++){
				visited[i] = false;
			}
			
			for(Integer srcID : sourceTaskIDs){
				ArrayList<Integer> path = new ArrayList<>();
				path.add(srcID);
				queue.offer(path);
				
				// Breadth-first expansion: each polled path is extended by each child of its last
				// task, and a path is recorded whenever it ends at a sink. For A->B, A->C, B->D,
				// C->D with sink D, the recorded paths are [A,B,D] and [A,C,D].
				while(!queue.isEmpty()){
					path = queue.poll();
					int last = path.get(path.size()-1);
					if(sinkTaskIDs.contains(last)){
						taskPaths.add(path);
					}
					Iterator<Task> iter = taskList.get(last).getChildIterator();
					while(iter.hasNext()){
						Task childTask = iter.next();
						// Children are mapped to their position within this graph's list, because
						// the flag array is sized per graph, not per task ID.
						int taskLocalIdx = tListInGraph.indexOf(childTask.getID());
						if(!visited[taskLocalIdx]){
							ArrayList<Integer> newPath = new ArrayList<>(path);
							newPath.add(childTask.getID());
							queue.offer(newPath);
						}
					}
				}
			}
			pathHash.put(graphID, taskPaths);
		}
	}

	/**
	 * Order matters: each step reads tables filled by the step before it, ending with the paths
	 * that later analysis and setWCRT depend on.
	 */
	public void init(){
		success = true;
		schedule = new Schedule_2(desc);
		setTaskList();
		initWCRTAndJitter();
		setSourceAndSinkTaskIDs();
		setAllPaths();
	}
	
	/**
	 * Accumulates response time along the graph: the task's global value is its local w plus the
	 * largest global value of any parent. Example: parents at 5 and 8 with w 3 give 11; a source
	 * keeps w.
	 */
	public void setGlobalW(Task targetTask, long w){
		long maxW = 0;
		if(targetTask.getParentCount()>0){
			Iterator<Task> iter = targetTask.getParentIterator();
			while(iter.hasNext()){
				long iterW = iter.next().getGlobalW();
				maxW = (maxW < iterW) ? iterW : maxW;
			}
		}
		targetTask.setGlobalW(maxW + w);
	}
	
	public void setChildJitter(Task targetTask){
		Iterator<Task> iter = targetTask.getChildIterator();
		while(iter.hasNext()){
			Task child = iter.next();
			long childJitter = child.getJitter();
			// The child's jitter becomes the latest finishing time among parents analyzed so far;
			// the counter lets estimate wait until every parent has reported.
			if(childJitter == Integer.MAX_VALUE || childJitter < targetTask.getGlobalW()){
				child.setJitter(targetTask.getGlobalW());
			}
			child.setJitterCount(child.getJitterCount()+1);
		}
	}

	// response time on a FIFO PE: own WCET plus blocking by every given task
	public boolean estimateWCRTOnFIFO(Task targetTask, ArrayList<Integer> ep){
		long w = targetTask.getWCET();
		for(Integer id : ep){
			try {
				// IllegalAccessException from a blocking query is printed and that task's
				// contribution is skipped, leaving w smaller.
				w += taskList.get(id).getBlockingOnFIFO(targetTask);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		setGlobalW(targetTask, w);
		// A response time beyond the graph period means the task cannot meet its deadline;
		// children get no jitter update in that case.
		if(targetTask.getGlobalW() > targetTask.getGraphPeriod()){
			return false;
		}
		setChildJitter(targetTask);
		return true;
	}
	
	// response time on an SPP PE: iterate until the interference converges or exceeds the period
	public boolean estimateWCRTOnSPP(Task targetTask, ArrayList<Integer> hp){
		long w = targetTask.getWCET(); // initialize w
		do {
			long maxInterference = targetTask.getWCET();
			for(Integer id : hp){
				Task t = taskList.get(id);
				// Standard interference term: each higher-or-equal task runs ceil((w + jitter) /
				// period) times in the window. Example: WCET 2, one task with WCET 1, period 5,
				// jitter 0: w=2 gives 2+1*1=3, w=3 gives 3 again, so it converges at 3.
				int interferenceNum = (int) Math.ceil((float)(w + t.getJitter()) / t.getGraphPeriod());
				maxInterference += t.getWCET() * interferenceNum;
			}
			if(w == maxInterference){
				setGlobalW(targetTask, w);
				if(targetTask.getGlobalW() > targetTask.getGraphPeriod()){
					return false;
				}
				setChildJitter(targetTask);
				return true;
			}
			else{
				w = maxInterference;
			}
		} while (w <= targetTask.getGraphPeriod());
		
		return false;
	}

	public int analyzeOnFIFO(Task task){
		// FIFO charges blocking from all tasks of other graphs on the same PE plus same-graph
		// tasks that share no path with this one.
		ArrayList<Integer> ep = getAllInterTasksOnSamePE(task);//all other
		ep.addAll(getIndepIntraTasksOnSamePE(task));//independent
		//estimate
		if(!estimateWCRTOnFIFO(task, ep)){
			return FAIL;
		}
		return SUCCESS;
	}
	
	public int analyzeOnSPP(Task task){
		ArrayList<Integer> hep = getHigherOrEqualInterTasksOnSamePE(task);
		ArrayList<Integer> ep = getIndepIntraTasksOnSamePE(task);
		// The remaining same-graph tasks are those with a numerically smaller priority value than
		// the target.
		removeLowerPriorityTasks(ep, task.getTaskPriority());
		hep.addAll(ep);
		
		// SPP needs the jitter of each interfering task, so the task waits until all of them are
		// fully resolved.
		if(!checkAllJittersAreReady(hep)){
			return NOT_READY;
		}
		if(!estimateWCRTOnSPP(task, hep)){
			return FAIL;
		}
		return SUCCESS;
	}
	
	public ArrayList<Integer> getAllInterTasksOnSamePE(Task targetTask){
		ArrayList<Integer> ep = new ArrayList<>();
		for(Task t : taskList){
			// PEs are compared by object identity; tasks of the target's own graph are excluded
			// here and handled by getIndepIntraTasksOnSamePE.
			if(t.getMappedPE() != targetTask.getMappedPE()
				|| t.getGraphID() == targetTask.getGraphID()){
				continue;
			}
			ep.add(taskList.indexOf(t));
		}
		return ep;
	}
	
	public ArrayList<Integer> getHigherOrEqualInterTasksOnSamePE(Task targetTask){
		ArrayList<Integer> hp = new ArrayList<>();
		for(Task t : taskList){
			// Keeps tasks whose priority value is less than or equal to the target's, read by the
			// method name as higher or equal priority.
			if(t.getTaskPriority() > targetTask.getTaskPriority()
				|| t.getMappedPE() != targetTask.getMappedPE()
				|| t.getGraphID() == targetTask.getGraphID()){
				continue;
			}
			hp.add(taskList.indexOf(t));
		}
		return hp;
	}

	// tasks of the same graph on the same PE that share no path with the target task
	public ArrayList<Integer> getIndepIntraTasksOnSamePE(Task targetTask){
		ArrayList<Integer> ep = new ArrayList<>();
		int graphID = targetTask.getGraphID();
		// Copied so removeAll does not alter the shared per-graph list.
		ArrayList<Integer> taskIDs = new ArrayList<>(taskIDListInGraph.get(graphID));
		ArrayList<Integer> dependentTaskIDs = new ArrayList<>();
		ArrayList<ArrayList<Integer>> paths = pathHash.get(graphID);
		
		paths.stream()
			.filter(p -> p.contains(targetTask.getID()))
			.forEach(p2 -> dependentTaskIDs.addAll(p2));
		HashSet<Integer> dependentTaskIDsHash = new HashSet<>(dependentTaskIDs);
		// Removes every task on any path through the target, including the target itself, leaving
		// only tasks with no path relation to it.
		taskIDs.removeAll(dependentTaskIDsHash);
		for(int id : taskIDs){
			if(taskList.get(id).getMappedPE() != targetTask.getMappedPE()){
				continue;
			}
			ep.add(id);
		}

		return ep;
	}
	
	public void removeLowerPriorityTasks(ArrayList<Integer> hep, int targetPriority){
		Iterator<Integer> iter = hep.iterator();
		while(iter.hasNext()){
			int idx = iter.next();
			Task t = taskList.get(idx);
			// Tasks with a smaller priority value are kept; equal or larger ones are removed
			// through the iterator so the list is edited safely during the loop.
			if(t.getTaskPriority() < targetPriority){
				continue;
			}
			iter.remove();
		}
	}
	
	public boolean checkAllJittersAreReady(ArrayList<Integer> hep){
		for(Integer idx : hep){
			Task task = taskList.get(idx);
			if(task.getJitter() == Integer.MAX_VALUE){
				return false;
			}
			if(task.getJitterCount() < task.getParentCount()){
				return false;
			}
		}
		return true;
	}

	// repeatedly analyzes tasks whose jitter is known until all are done, one fails or none can go on
	public void estimate() throws IIOException {
		while (!taskIDList.isEmpty()) {
			boolean progress = false;
			Iterator<Integer> iter = taskIDList.iterator();
			while (iter.hasNext()) {
				Integer taskID = iter.next();
				Task task = taskList.get(taskID);
				// Skipped until jitter is set and every parent has reported, so tasks are analyzed
				// only after all their predecessors.
				if (task.getJitter() == Integer.MAX_VALUE || task.getJitterCount() < task.getParentCount()) {
					continue;
				}
				int result = ERROR;

				ProcessingElement pe = task.getMappedPE();
				if (pe.getSchedulingMethod().equalsIgnoreCase("FIFO")) {
					result = analyzeOnFIFO(task);
				} else if (pe.getSchedulingMethod().equalsIgnoreCase("SPP")) {
					result = analyzeOnSPP(task);
				} else {
					throw new IIOException("Currently other scheduling methods are not supported");
				}

				if (result == SUCCESS) {
					// Analyzed tasks leave the work list; NOT_READY ones stay for the next pass.
					iter.remove();
					progress = true;
				} else if (result == FAIL) {
					success = false;
					return;
				} else if (result == ERROR) {
					throw new IllegalAccessError("Currently other scheduling methods are not supported");
				}
			}
			// A full pass with no task finished means the rest can never become ready; the
			// exception reaches go, which reports failure.
			if (!progress) {
				throw new IIOException("The jitters of the remaining tasks never become ready");
			}
		}
		setWCRT();
	}
	
	public void setWCRT(){
		for(Integer graphID : pathHash.keySet()){
			pathHash.get(graphID).stream().forEach(path ->{
				// Each path ends at a sink, so the sink's accumulated response time is the path's
				// end-to-end time, and the graph keeps the maximum.
				int idx = path.get(path.size()-1);
				long wcrtOfPath = taskList.get(idx).getGlobalW();
				if(wcrts[graphID]<wcrtOfPath){
					wcrts[graphID] = wcrtOfPath;
				}
			});
		}
	}
	
	public long getWCRT(int graphID) {
		// After a failed analysis the stored values are not meaningful, so Long.MAX_VALUE signals
		// an unschedulable graph.
		if (success) {
			return wcrts[graphID];
		} else {
			return Long.MAX_VALUE;
		}
	}
}
