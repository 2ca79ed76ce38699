/*
 * Example of the validation framework, the login check and the thread pool. From the project root,
 * after the build: java @java.args examples/MemsvcExample.java
 */
import com.bravoria.memsvc.util.ThreadManager;
import com.bravoria.memsvc.util.Validator;
import com.bravoria.memsvc.util.XRunnable;
import com.bravoria.memsvc.util.validation.ValidationError;
import com.bravoria.memsvc.util.validation.ValidationException;
import com.bravoria.memsvc.util.validation.ValidationManager;
import com.bravoria.memsvc.util.validation.ValidationType;

/**
 * MemsvcExample shows each rule with one passing and one failing value, where the pair differs in
 * a single point.
 */
public class MemsvcExample {

  public static void main(String[] args) throws Exception {
    ValidationManager rcco = ValidationManager.getInstance("RCCO");
    show(rcco, ValidationType.LOGIN_NAME, "jsmith");
    // The leading digit makes this login name fail; ValidatorRulesTest expects
    // RCCOLoginNameValidator to give ERR_INVALID_FIRST_CHAR for "1abc".
    show(rcco, ValidationType.LOGIN_NAME, "1jsmith");
    show(rcco, ValidationType.PASSWORD, "secret1");
    // "secret" has letters but no digit, and ValidationManagerTest expects RCCO to refuse it with
    // ERR_MIN_DIGITS_REQUIRED.
    show(rcco, ValidationType.PASSWORD, "secret");
    show(rcco, ValidationType.EMAIL, "jsmith@example.com");
    show(rcco, ValidationType.EMAIL, "jsmith.example.com");
    ValidationManager rdn = ValidationManager.getInstance("RDN");
    show(rdn, ValidationType.ACCOUNT_NUMBER, "12345-6789-012");
    // The middle group has only two digits here; ValidatorRulesTest accepts "12345-6789-012" and
    // refuses "12345-678-012".
    show(rdn, ValidationType.ACCOUNT_NUMBER, "12345-67-012");

    login("jsmith");
    // The '$' is refused with the bundle text "The login name may not contain the character $.",
    // as ValidatorTest expects.
    login("jsmith$");

    ThreadManager manager = new ThreadManager(2);
    for (int i = 1; i <= 2; i++) {
      manager.start(new Task("task " + i));
    }
    // The pause gives both tasks time to print before stopAll; stopAll does not end the JVM, as
    // the next line says.
    Thread.sleep(500);
    manager.stopAll();
    System.out.println("stopAll called; the program ends when its threads do");
  }

  static void show(ValidationManager manager, ValidationType type, String value) throws ValidationException {
    // The code is 0 when the value passes, so the message is looked up only for a nonzero code.
    long code = manager.validate(type, value);
    System.out.println(manager.getName() + " " + type + " \"" + value + "\": "
                       + ValidationError.toReadableString(code)
                       + (code == 0 ? "" : " (" + ValidationError.getErrorMessage(code) + ")"));
  }

  /**
   * validateLogin returns nothing and reports a failure only by throwing IllegalArgumentException
   * with the message text.
   */
  static void login(String login) {
    try {
      Validator.validateLogin(login);
      System.out.println("validateLogin \"" + login + "\": OK");
    } catch (IllegalArgumentException ex) {
      System.out.println("validateLogin \"" + login + "\": " + ex.getMessage());
    }
  }

  /**
   * Task prints in run, and doCleanup is the hook that stopAll may call on a running task.
   */
  static class Task implements XRunnable {
    private String name;

    Task(String name) {
      this.name = name;
    }

    public void run() {
      System.out.println(name + " ran on " + Thread.currentThread().getName());
    }

    public void doCleanup() {
      System.out.println(name + " cleaned up");
    }
  }
}
