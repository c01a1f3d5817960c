/*
 * Accumulates steps and reports the total as an integer percentage of progressLength, truncated;
 * progressLength must be non-zero. With length 3 and step 1 the results are 33, 66 and 100.
 */
package selvira.jlaw.services;

public class ProgressStepper {
  private int total = 0;
  private int progressLength = 0;
  private int stepSize = 0;

  public ProgressStepper(int progressLength, int stepSize) {
    this.progressLength = progressLength;
    this.stepSize = stepSize;
  }

  public ProgressStepper(int progressLength) {
    this.progressLength = progressLength;
    this.stepSize = 1;
  }

  public int stepProgress(int step) {
    this.total = this.total +step;
    return total*100/progressLength;
  }

  public int stepProgress() {
    return this.stepProgress(this.stepSize);
  }

  public int getProgress() {
    // Adds zero steps, so it reads the current percentage.
    return this.stepProgress(0);
  }

  public int getProgressStepSize() {
    return this.stepSize;
  }

}
