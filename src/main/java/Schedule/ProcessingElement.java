/*
 * Wraps a data processing element for scheduling. It exposes the scheduling method string, which
 * Task compares against FIFO ignoring case.
 */
package Schedule;

public class ProcessingElement
{
    protected final Data.ProcessingElement data;

    public String getSchedulingMethod()
    {
        return data.SchedulingMethod;
    }

    public ProcessingElement(Data.ProcessingElement Data)
    {
        data = Data;
    }
}
