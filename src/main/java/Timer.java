/*
 * Measures elapsed wall-clock milliseconds between start() and stop(), which time() then returns.
 */
import java.util.Date;

public class Timer {
	private long startTime, endTime;

	public Timer(){}

	public void start(){
		startTime = new Date().getTime();
	}

	public void stop(){
		endTime = new Date().getTime();
	}

	//Messergebnis
	public long time(){
		long time;

		time = endTime - startTime;
		System.out.println(endTime);
		System.out.println(startTime);
		// A zero or negative difference, such as both calls within one millisecond, yields -1.
		if(time > 0)
			return time;
		else
			return -1;
	}

}
