/*
 * Prepares a loaded description in place, once, inside the constructor. Each graph and each
 * subtask gets an ID, and each edge's names are resolved to subtask objects that are then linked
 * both ways. get returns that same object, now changed.
 */
package Data;

import java.util.HashMap;

// numbers the graphs and subtasks and links the subtasks along the edges
public class DescriptionOptimizer
{
    private final Description desc;

    public DescriptionOptimizer(Description desc)
    {
        this.desc = desc;
        // The counter runs across all graphs with no reset. For example, two graphs of three
        // subtasks each get IDs 0 to 5.
        int subtaskID = 0;
        for (int graphID = 0; graphID < desc.GraphList.size(); graphID++)
        {
            Graph graph = desc.GraphList.get(graphID);
            graph.ID = graphID;
            // Names are looked up only within the current graph. If a name repeats, the later
            // subtask replaces the earlier one.
            HashMap<String, Subtask> subtaskHash = new HashMap<>();
            for (Task task : graph.TaskList)
            {
                for (Subtask subtask : task.SubtaskList)
                {
                    subtask.ID = subtaskID++;
                    subtaskHash.put(subtask.Name, subtask);
                }
            }
            for (Edge edge : graph.EdgeList)
            {
                // A name that is missing from this graph gives null here, and the add below then
                // throws a NullPointerException.
                Subtask source = subtaskHash.get(edge.Source);
                Subtask destination = subtaskHash.get(edge.Destination);
                source.childSubtasks.add(destination);
                destination.parentSubtasks.add(source);
            }
        }
    }

    public Description get()
    {
        return desc;
    }
}
