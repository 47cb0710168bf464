import java.util.Date;

public class Timer {
	private Date d;
	private long startTime, endTime;

	public Timer(){}

	public void start(){
		d = new Date();
		startTime = d.getTime();
	}

	public void stop(){
		d = new Date();
		endTime = d.getTime();
	}

	//Messergebnis
	public long time(){
		long time;

		time = endTime - startTime;
		System.out.println(endTime);
		System.out.println(startTime);
		if(time > 0)
			return time;
		else
			return -1;
	}

}
