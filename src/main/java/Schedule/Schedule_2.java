/*
 * Builds the schedule from a description. It first wraps each named processing element once, then
 * builds one schedule Graph per data graph in GraphList order, so a graph's index matches its
 * position.
 */
package Schedule;

import java.util.ArrayList;
import java.util.HashMap;

import Data.Description;

public class Schedule_2
{
    private final ArrayList<Graph> graphList = new ArrayList<>();

    public int getGraphCount()
    {
        return graphList.size();
    }

    public Graph getGraph(int index)
    {
        return graphList.get(index);
    }

    public Schedule_2(Description desc)
    {
        // All tasks that name the same PE share one ProcessingElement object, which
        // Task.getBlockingOnFIFO compares by reference. If a name repeats, the later element wins.
        HashMap<String, ProcessingElement> peHash = new HashMap<>();
        for (Data.ProcessingElement pe : desc.PEList)
        {
            peHash.put(pe.Name, new ProcessingElement(pe));
        }
        for (Data.Graph graph : desc.GraphList)
        {
            graphList.add(new Graph(graph, peHash));
        }
    }
}
