package unnamed;

final class SessionTimes {
   long startTime;
   long endTime;
   long pauseTime;
   long resumeTime;
}
