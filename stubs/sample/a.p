define variable cPath as character no-undo.
cPath = "c:\temp\file.txt".
message "a~\b" "x\{y}" 'd:\data'.
run app\start.p.
run "util\tools.p" (input cPath).
{&_proparse_ prolint-nowarn(backslash)}
message "c:\quiet".
define variable rHash as raw no-undo.
rHash = md5-digest("abc").
rHash = sha1-digest(cPath).
rHash = message-digest("MD5", "abc").
rHash = message-digest(" SHA-1 ", "abc").
rHash = message-digest("SHA-256", "abc").
rHash = message-digest("RIPEMD-160", "abc").
rHash = message-digest("md5").
rHash = message-digest(cPath, "abc").
audit-policy:encrypt-audit-mac-key("key").
for each customer no-lock where can-do("A*", customer.name) and (customer.num > 1 or can-do("*", customer.city)):
end.
if can-do("a,b", cPath) then message "ok".
