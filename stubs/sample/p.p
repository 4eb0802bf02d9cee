define variable cUnused as character no-undo.
define variable cRead as character no-undo.
define variable cWritten as character no-undo.
define new shared variable cShared as character no-undo.
define variable cFrame as character no-undo.
def var iShort as integer no-undo.
var int iNew, iSet.
define temp-table ttOrder no-undo field iNum as integer.
define dataset dsOrder for ttOrder.
{&_proparse_ prolint-nowarn(varusage)}
define variable cQuiet as character no-undo.
message cRead.
cWritten = "x".
iSet = 1.
define frame fMain cFrame.
procedure localProc:
  define variable cLocal as character no-undo.
end procedure.
procedure superProc in super:
  define variable cSkipped as character no-undo.
end procedure.
