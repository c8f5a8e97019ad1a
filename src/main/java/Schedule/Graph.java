/*
 * Builds the schedule-side form of one data graph. It makes one Task per subtask and maps each to
 * the PE its task names. It then copies the data graph's parent and child links onto those Tasks.
 * The result is a single Instance that holds every Task.
 */
package Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Graph
{
    protected final Data.Graph data;

    public ArrayList<Instance> instanceList;

    // one release of the graph: a task per subtask, in ID order
    public class Instance
    {
        public Task[] ownedTaskList;

        public int getTaskCount()
        {
            return ownedTaskList.length;
        }
    }

    public Graph(Data.Graph Data, HashMap<String, ProcessingElement> peHash)
    {
        data = Data;
        // Insertion order is task order, then subtask order. That is the same order
        // DescriptionOptimizer uses to number subtasks, so the array below ends up in ID order.
        LinkedHashMap<Data.Subtask, Task> taskHash = new LinkedHashMap<>();
        for (Data.Task task : data.TaskList)
        {
            for (Data.Subtask subtask : task.SubtaskList)
            {
                // A PE name that is absent from peHash gives the task a null mappedPE.
                Task t = new Task(subtask, data.ID, peHash.get(task.PE));
                t.setGraphPeriod(data.Period);
                t.setTaskPriority(task.Priority);
                taskHash.put(subtask, t);
            }
        }
        // Links are copied only after every Task exists, so each parent or child subtask of this
        // graph resolves to its own Task.
        for (Task t : taskHash.values())
        {
            t.data.parentSubtasks.forEach(s -> t.parentSubtasks.add(taskHash.get(s)));
            t.data.childSubtasks.forEach(s -> t.childSubtasks.add(taskHash.get(s)));
        }
        Instance instance = new Instance();
        instance.ownedTaskList = taskHash.values().toArray(new Task[0]);
        instanceList = new ArrayList<>();
        // Only this one instance is created here.
        instanceList.add(instance);
    }
}
